/*
 * Receives the LevelPlay SDK's load, display and click callbacks for one banner view and passes
 * them on to the mediation adapter. A load result goes to the auction bid listener under the
 * bidder placement id. Impressions and clicks go to the publisher's AdListener together with the
 * AdRequest. On a successful load, the banner view itself is wrapped and handed over.
 */
package com.almevia.unityadapter

import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.util.Logger
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

class BannerAdListener(
    private val adListener: AdListener,
    private val ad: LevelPlayBannerAdView,
    private val adapter: AdNetworkAdapter,
    private val auctionBidListener: AuctionBidListener,
    private val bidderPlacementId: String,
    private val adRequest: AdRequest
) : LevelPlayBannerAdViewListener {
    private val tagPrefix = "[Adapter: Unity]"

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        val errMsg = "$tagPrefix Failed to load Unity Banner Ad: ${error.errorCode} ${error.errorMessage}"
        Logger.info(errMsg)
        // Failures are reported only to the auction side, with the logged text as the reason;
        // adListener is not called here.
        adapter.handleAdLoadError(auctionBidListener, bidderPlacementId, errMsg)
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        Logger.info("$tagPrefix successfully loaded unity banner ads ...")
        // Auto-refresh is paused on every successful load, before the view is wrapped and handed
        // to the adapter.
        ad.pauseAutoRefresh()
        val bannerAdView = BannerAdView(ad, adapter)
        // bidderPlacementId fills both id arguments, and the revenue LevelPlay reports for this
        // load goes along with it.
        adapter.handleAdLoaded(bannerAdView, auctionBidListener, bidderPlacementId, bidderPlacementId, adInfo.revenue)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        super.onAdDisplayed(adInfo)
        adapter.handleAdImpression(adListener, adRequest)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        super.onAdClicked(adInfo)
        adapter.handleAdClicked(adListener, adRequest)
    }
}
