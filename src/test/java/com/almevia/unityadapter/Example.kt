/*
 * Drives both Unity adapters end to end the way an MSP host would, printing what reaches the
 * host's listeners at each step. It fills LevelPlay's served ads and initialises the UnityAdapter.
 * It then requests a banner, a native and an interstitial through Host, which goes through
 * UnityBidder, binds and shows the native ad, and shows and closes the interstitial. Finally the
 * prebid UnityAdapter is initialised and loads an interstitial through loadAdCreative directly.
 */
package com.almevia.unityadapter

import android.widget.Button
import android.widget.TextView
import com.almevia.msp.AdNetworkAdapterProvider
import com.almevia.msp.MSPManager
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.auction.BidderInfo
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.ServedAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The MSP host's part, under Robolectric: `mvn -q test -Dtest=Example` (README). */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val host = Host()

    /**
     * Records the event count before the action so that only the events it added are printed; for
     * example, 2 events before and 4 after prints the last 2.
     */
    private fun step(title: String, action: () -> Unit) {
        val from = host.events.size
        action()
        println("$title: ${host.events.drop(from)}")
    }

    @Test
    fun run() {
        // Keyed by ad unit for the banner and the interstitial and by placement for the native ad,
        // which is how the tests expect prices to be looked up.
        LevelPlay.servedAds["banner-unit"] = ServedAd(0.42)
        LevelPlay.servedAds["native-placement"] = ServedAd(0.87, "Almevia Quest", "A new season", "Almevia", "Install")
        LevelPlay.servedAds["interstitial-unit"] = ServedAd(1.25)
        val params = InitializationParameters(
            mapOf("unity_app_key" to "example-app-key"), "http://localhost:8080/mes", true, false, false
        )

        val adapter = UnityAdapter()
        // The provider returns this one adapter for any network, so the bids and the later
        // prepareViewForInteraction work on the same instance.
        MSPManager.adNetworkAdapterProvider = AdNetworkAdapterProvider { adapter }
        // The cast to Any? picks the initialize overload that takes Any?, not the one that takes a
        // Context.
        println("init: " + host.init { adapter.initialize(params, it, host.app as Any?) })

        step("banner 320x50") { host.request(AdFormat.BANNER, "banner-unit|home", AdSize(320, 50)) }
        println("  price: ${host.loaded?.adInfo?.get("price")}")

        step("native") { host.request(AdFormat.NATIVE, "native-unit|native-placement") }
        // A failed native load leaves loaded null, and this cast then throws.
        val native = host.loaded as UnityNativeAd
        println("  ${native.title} | ${native.body} | ${native.advertiser} | ${native.callToAction}, price ${native.adInfo["price"]}")
        val install = Button(host.app)
        val view = NativeAdView(host.app).apply {
            adTitleView = TextView(host.app).also { addView(it) }
            adCallToActionView = install.also { addView(it) }
        }
        step("native bound, shown, clicked") {
            adapter.prepareViewForInteraction(native, view)
            host.show(view)
            install.performClick()
        }

        step("interstitial") { host.request(AdFormat.INTERSTITIAL, "interstitial-unit|level_end") }
        step("interstitial shown, clicked, closed") {
            (host.loaded as UnityInterstitialAd).show(host.activity())
            // The block runs only when the interstitial put something on screen.
            LevelPlayInterstitialAd.onScreen?.run {
                performClick()
                close()
            }
        }
        println("MES events: " + UnityAdapter.mesTracker?.events?.map { "${it.name} of ${it.ad.javaClass.simpleName}" })

        // Passing host.app as a Context picks the other initialize overload; the bid response is
        // null and the BidderInfo carries the same id as the request.
        val prebidAdapter = com.almevia.unityadapter.prebid.UnityAdapter()
        println("prebid init: " + host.init { prebidAdapter.initialize(params, it, host.app) })
        step("prebid interstitial") {
            val request = AdRequest(host.app, AdFormat.INTERSTITIAL)
            val id = "interstitial-unit|level_end"
            prebidAdapter.loadAdCreative(null, host.bids, host.app, request, host.ads, id, BidderInfo(id))
        }
        println("  price: ${host.loaded?.adInfo?.get("price")}")
    }
}
