/*
 * Turns an auction bid request into a creative load on the Unity network adapter, which is looked
 * up through MSPManager. When no adapter is available, it reports an error to the bid listener
 * instead.
 */
package com.almevia.unityadapter

import androidx.annotation.Keep
import com.almevia.msp.MSPManager
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.Bidder
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger

@Keep
class UnityBidder(private val bidderInfo: BidderInfo) : Bidder(bidderInfo) {
    override fun requestBid(
        adRequest: AdRequest,
        bidListener: AuctionBidListener,
        adListener: AdListener
    ) {
        val adapter = MSPManager.adNetworkAdapterProvider?.getAdNetworkAdapter(AdNetwork.Unity)
        if (adapter == null) {
            Logger.info("adNetwork Adapter is null for network: ${AdNetwork.Unity}")
            bidListener.onError("adNetwork Adapter is null for network: ${AdNetwork.Unity}")
            return
        }
        // Multi-format requests are narrowed by the bidder's configured format, compared in
        // lowercase: "Banner" gives a BANNER copy, "native" a NATIVE copy, and any other or
        // missing format keeps the request unchanged. Single-format requests are passed through as
        // is.
        val newAdRequest = if (adRequest.adFormat == AdFormat.MULTI_FORMAT) {
            when(bidderInfo.bidderFormat?.lowercase()) {
                "banner" -> adRequest.copy(adFormat = AdFormat.BANNER)
                "native" -> adRequest.copy(adFormat = AdFormat.NATIVE)
                else -> adRequest
            }
        } else {
            adRequest
        }
        // The context is read from the original request, while the possibly narrowed copy carries
        // the ad format used for the load.
        adapter.loadAdCreative(
            Unit,
            bidListener,
            adRequest.context,
            newAdRequest,
            adListener,
            bidderPlacementId
        )
    }
}
