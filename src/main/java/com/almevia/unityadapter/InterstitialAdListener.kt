/*
 * Bridges LevelPlay interstitial callbacks for one ad request into the UnityAdapter. A failed load
 * becomes an auction error. A successful load wraps the LevelPlay ad in a UnityInterstitialAd,
 * tags it with price, placement and load time, and hands it to the adapter for the auction.
 * Display, click and close events are forwarded to the adapter with the AdListener and AdRequest
 * captured at construction, and displays are also sent to the shared MES tracker when one is set.
 */
package com.almevia.unityadapter

import com.almevia.mes.android.MesTrackerExt
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.util.Logger
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class InterstitialAdListener(
    private val adListener: AdListener,
    private val adapter: UnityAdapter,
    private val interstitialAd: LevelPlayInterstitialAd,
    private val placementName: String?,
    private val auctionBidListener: AuctionBidListener,
    private val bidderPlacementId: String,
    private val adRequest: AdRequest
) : LevelPlayInterstitialAdListener {
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        Logger.info("failed to load unity interstitial ads ..." + error.errorCode)
        // Only the message text reaches the auction error; the numeric error code appears only in
        // the log line above.
        adapter.handleAdLoadError(auctionBidListener, bidderPlacementId, "Failed to load Unity interstitial Ad: ${error.errorMessage}")
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        Logger.info("successfully loaded unity interstitial ads ...")
        val ad = UnityInterstitialAd(adapter, interstitialAd, placementName)
        ad.adInfo.apply {
            // The LevelPlay revenue is recorded as the bid price under "price", the same key the
            // native listener fills.
            put("price", adInfo.revenue)
            put("bidder_placement_id", bidderPlacementId)
            put("ad_loaded_at", System.currentTimeMillis())
        }
        adapter.handleAdLoaded(ad, auctionBidListener, bidderPlacementId)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        // The impression is reported to the adapter before the ad check, so it is forwarded even
        // when mspAd is null; only the tracker call is skipped then.
        adapter.handleAdImpression(adListener, adRequest)
        val ad = adapter.mspAd ?: return
        UnityAdapter.mesTracker?.let { tracker ->
            with(MesTrackerExt) { tracker.trackAdImpression(adRequest, null, ad) }
        }
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        super.onAdClicked(adInfo)
        adapter.handleAdClicked(adListener, adRequest)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        super.onAdClosed(adInfo)
        adapter.handleAdDismissed(adListener, adRequest)
    }
}
