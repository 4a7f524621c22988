// Stand-in for the MSP SDK's auction types (the MSP SDK cannot be had here).
package com.almevia.msp.auction

import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.MSPAd

class BidderInfo(val bidderPlacementId: String, val bidderFormat: String? = null)

abstract class Bidder(bidderInfo: BidderInfo) {
    val bidderPlacementId: String = bidderInfo.bidderPlacementId

    abstract fun requestBid(adRequest: AdRequest, bidListener: AuctionBidListener, adListener: AdListener)
}

interface AuctionBidListener {
    fun onSuccess(ad: MSPAd)
    fun onError(message: String)
}
