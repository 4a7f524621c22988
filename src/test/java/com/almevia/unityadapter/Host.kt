/*
 * Plays the MSP host's side for the tests and the example: its two listeners append one line per
 * callback to events, and the bid listener keeps the last ad it received in loaded. init, request
 * and show wrap the asynchronous or on-screen parts, so a caller can read events and loaded right
 * after each call. Construction clears LevelPlay's shared served ads and init request, so each
 * Host starts with no fill and no init request.
 */
package com.almevia.unityadapter

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.MSPAd
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.unity3d.mediation.LevelPlay
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The MSP host's part, for the tests and the example: it records what reaches its listeners. */
class Host {
    val app: Application = RuntimeEnvironment.getApplication()
    val events = mutableListOf<String>()
    var loaded: MSPAd? = null

    init {
        LevelPlay.servedAds.clear()
        LevelPlay.initRequest = null
    }

    val bids = object : AuctionBidListener {
        override fun onSuccess(ad: MSPAd) {
            loaded = ad
            events += "loaded ${ad.javaClass.simpleName}"
        }

        override fun onError(message: String) {
            events += "bid error: $message"
        }
    }

    val ads = object : AdListener {
        override fun onAdImpression() {
            events += "impression"
        }

        override fun onAdClicked() {
            events += "click"
        }

        override fun onAdDismissed() {
            events += "dismissed"
        }

        override fun onError(message: String) {
            events += "ad error: $message"
        }
    }

    /** Starts an adapter's initialisation and waits for its result. */
    fun init(start: (AdapterInitListener) -> Unit): String {
        // Waits up to 10 seconds for the listener; if it is never called, the result stays "no
        // result". A result looks like "SUCCESS: Initialization succeeded".
        val done = CountDownLatch(1)
        var result = "no result"
        start { _, status, message ->
            result = "$status: $message"
            done.countDown()
        }
        done.await(10, TimeUnit.SECONDS)
        return result
    }

    /** Asks UnityBidder for an ad, as the MSP auction does. */
    fun request(format: AdFormat, placementId: String, size: AdSize? = null, bidderFormat: String? = null): MSPAd? {
        // Reset so that a failed bid returns null rather than the previous ad; only an ad passed
        // to bids before requestBid returns is seen.
        loaded = null
        UnityBidder(BidderInfo(placementId, bidderFormat)).requestBid(AdRequest(app, format, size), bids, ads)
        return loaded
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Puts a view on the screen of a new activity. */
    fun show(view: View) {
        activity().setContentView(view)
        // Runs what was posted to the main looper, so callbacks from attaching the view, such as a
        // native layout's impression, happen before show returns.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
