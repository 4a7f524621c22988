// Stand-in for the MSP SDK's adapter API (the MSP SDK cannot be had here). It carries both API generations
// that the adapters are written against; its handlers hand each result on to the listener they are given.
package com.almevia.msp.adapter

import android.content.Context
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.MSPAd
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

enum class AdNetwork { Unity }

enum class AdapterInitStatus(val message: String) {
    SUCCESS("Initialization succeeded"),
    FAILURE("Initialization failed")
}

fun interface AdapterInitListener {
    fun onComplete(adNetwork: AdNetwork, status: AdapterInitStatus, message: String)
}

abstract class AdNetworkAdapter {
    open val adNetworkName: String = ""
    open val adNetwork: AdNetwork? = null

    /** The ad loaded last, and the request it answered. */
    var mspAd: MSPAd? = null
    var adRequest: AdRequest? = null

    open fun initialize(initParams: InitializationParameters, adapterInitListener: AdapterInitListener, context: Any?) {}

    open fun initialize(initParams: InitializationParameters, adapterInitListener: AdapterInitListener, context: Context) {}

    open fun loadAdCreative(
        bidResponse: Any,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String
    ) {
        this.adRequest = adRequest
    }

    open fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
        this.adRequest = adRequest
    }

    abstract fun destroyAd()

    abstract fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any)

    fun handleAdLoaded(ad: MSPAd, auctionBidListener: AuctionBidListener, bidderPlacementId: String) {
        Logger.info("$adNetworkName ad loaded for $bidderPlacementId")
        mspAd = ad
        auctionBidListener.onSuccess(ad)
    }

    fun handleAdLoaded(
        ad: MSPAd,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String,
        networkPlacementId: String,
        revenue: Double
    ) {
        ad.adInfo.apply {
            put("price", revenue)
            put("bidder_placement_id", bidderPlacementId)
            put("ad_loaded_at", System.currentTimeMillis())
        }
        handleAdLoaded(ad, auctionBidListener, bidderPlacementId)
    }

    fun handleAdLoadError(auctionBidListener: AuctionBidListener, bidderPlacementId: String, error: String) {
        Logger.info("$adNetworkName ad failed to load for $bidderPlacementId")
        auctionBidListener.onError(error)
    }

    fun handleAdImpression(adListener: AdListener, adRequest: AdRequest) = adListener.onAdImpression()

    fun handleAdClicked(adListener: AdListener, adRequest: AdRequest) = adListener.onAdClicked()

    fun handleAdDismissed(adListener: AdListener, adRequest: AdRequest) = adListener.onAdDismissed()
}
