// Stand-in for Prebid Mobile's bid response (an ad SDK, not served here): the type alone.
package org.prebid.mobile.rendering.bidding.data.bid

/**
 * Empty here, unlike Prebid Mobile's BidResponse, which holds the parsed bid.
 */
class BidResponse
