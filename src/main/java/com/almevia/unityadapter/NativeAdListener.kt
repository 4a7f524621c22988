/*
 * Bridges LevelPlay native ad callbacks for one ad request into the UnityAdapter, following the
 * same pattern as the interstitial listener but with nullable callback arguments. On load, the
 * native ad's text fields are copied into a UnityNativeAd built with a new LevelPlayMediaView.
 * Price, placement and load time are recorded on it before it is passed to the adapter for the
 * auction. Failures become auction errors, and impressions and clicks go to the adapter, with
 * impressions also tracked when both an ad and a tracker are present.
 */
package com.almevia.unityadapter

import android.content.Context
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.almevia.mes.android.MesTrackerExt
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.util.Logger

class NativeAdListener(
    private val adListener: AdListener,
    private val adapter: UnityAdapter,
    private val context: Context,
    private val auctionBidListener: AuctionBidListener,
    private val bidderPlacementId: String,
    private val adRequest: AdRequest
) : LevelPlayNativeAdListener{
    override fun onAdLoadFailed(nativeAd: LevelPlayNativeAd?, error: IronSourceError?) {
        Logger.info("failed to load unity native ads ..." + error?.errorCode)
        // A null error still yields a message, since Kotlin string templates render a null value
        // as the text "null".
        adapter.handleAdLoadError(auctionBidListener, bidderPlacementId, "Failed to load Unity native Ad: ${error?.errorMessage}")
    }

    override fun onAdLoaded(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        Logger.info("successfully loaded unity native ads ...")
        // A null native ad ends the callback here, after the success log, with no call to the
        // adapter at all.
        val ad = nativeAd ?: return
        // Missing text fields become empty strings, so the builder never receives null for title,
        // body, advertiser or call to action.
        val unityNativeAd = UnityNativeAd.Builder(adapter)
            .title(ad.title.orEmpty())
            .body(ad.body.orEmpty())
            .advertiser(ad.advertiser.orEmpty())
            .callToAction(ad.callToAction.orEmpty())
            .mediaView(LevelPlayMediaView(context))
            .build()
        unityNativeAd.adInfo.apply {
            // Missing ad info stores a price of 0 instead of leaving the "price" key out.
            put("price", adInfo?.revenue ?: 0L)
            put("bidder_placement_id", bidderPlacementId)
            put("ad_loaded_at", System.currentTimeMillis())
        }
        adapter.handleAdLoaded(unityNativeAd, auctionBidListener, bidderPlacementId)
    }

    override fun onAdImpression(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        adapter.handleAdImpression(adListener, adRequest)
        // The impression has already been reported to the adapter by this point; tracking
        // additionally needs the adapter to hold an ad and UnityAdapter.mesTracker to be non-null.
        val ad = adapter.mspAd ?: return
        UnityAdapter.mesTracker?.let { tracker ->
            with(MesTrackerExt) { tracker.trackAdImpression(adRequest, null, ad) }
        }
    }

    override fun onAdClicked(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        adapter.handleAdClicked(adListener, adRequest)
    }
}
