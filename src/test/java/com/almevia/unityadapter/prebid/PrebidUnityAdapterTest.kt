/*
 * Checks the prebid UnityAdapter, which is called directly through loadAdCreative with a
 * BidderInfo rather than through UnityBidder. It covers initialisation with and without an app
 * key, a load of each format with its price and events, the error for each failed or unsupported
 * format, and destroyAd.
 */
package com.almevia.unityadapter.prebid

import android.widget.TextView
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.auction.BidderInfo
import com.almevia.unityadapter.Host
import com.almevia.unityadapter.UnityInterstitialAd
import com.almevia.unityadapter.UnityNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.ServedAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrebidUnityAdapterTest {
    private val host = Host()
    private val adapter = UnityAdapter()

    /**
     * Resets loaded and returns whatever the bid listener received during the call, so a failed
     * load gives null; the bid response is null and the BidderInfo has no bidder format.
     */
    private fun load(format: AdFormat, placementId: String = "unit|pl") = host.run {
        loaded = null
        adapter.loadAdCreative(null, bids, app, AdRequest(app, format), ads, placementId, BidderInfo(placementId))
        loaded
    }

    @Test
    fun initialisesOnlyWithAnAppKey() {
        fun initialize(appKey: String?) = host.init {
            // Uses the Context overload of initialize, with an empty MES URL and age restriction
            // set.
            adapter.initialize(InitializationParameters(mapOf("unity_app_key" to appKey), "", false, false, true), it, host.app)
        }
        // An empty key fails before LevelPlay is asked, so no init request is kept.
        assertEquals("FAILURE: ${AdapterInitStatus.FAILURE.message}", initialize(""))
        assertNull(LevelPlay.initRequest)
        assertEquals("SUCCESS: ${AdapterInitStatus.SUCCESS.message}", initialize("app-key"))
        assertEquals("app-key", LevelPlay.initRequest?.appKey)
    }

    @Test
    fun loadsEachFormatWithItsPriceAndPassesOnItsEvents() {
        LevelPlay.servedAds["unit"] = ServedAd(0.5)
        LevelPlay.servedAds["pl"] = ServedAd(1.5, "Title", "Body", "Advertiser", "Install")
        val banner = load(AdFormat.BANNER) as BannerAdView
        host.show(banner.adView)
        banner.adView.performClick()
        val native = load(AdFormat.NATIVE) as UnityNativeAd
        val title = TextView(host.app)
        val view = NativeAdView(host.app).apply { adTitleView = title.also { addView(it) } }
        adapter.prepareViewForInteraction(native, view)
        // The title view is expected inside the NativeAdLayout that prepareViewForInteraction puts
        // into the view.
        assertEquals(title, (view.getChildAt(0) as NativeAdLayout).titleView)
        host.show(view)
        title.performClick()
        val interstitial = load(AdFormat.INTERSTITIAL) as UnityInterstitialAd
        interstitial.show(host.activity())
        // Closed without a click, so the interstitial adds only an impression and a dismissal.
        LevelPlayInterstitialAd.onScreen!!.close()
        // The banner and the interstitial take the "unit" price, and the native ad takes the "pl"
        // price.
        assertEquals(listOf(0.5, 1.5, 0.5), listOf(banner, native, interstitial).map { it.adInfo["price"] })
        assertEquals("Title", native.title)
        assertEquals(
            listOf(
                "loaded BannerAdView", "impression", "click",
                "loaded UnityNativeAd", "impression", "click",
                "loaded UnityInterstitialAd", "impression", "dismissed"
            ),
            host.events
        )
    }

    @Test
    fun loadFailuresAndUnsupportedFormatsGoToTheAuction() {
        // Host left the served ads empty, so the three real formats fail with no fill, each
        // message naming its format, and MULTI_FORMAT without a bidder format is unsupported.
        for (format in AdFormat.values()) load(format)
        assertEquals(
            listOf(
                "bid error: [Adapter: Unity] Failed to load Unity Banner Ad: 509 No fill",
                "bid error: [Adapter: Unity] Failed to load Unity Native Ad: 509 No fill",
                "bid error: [Adapter: Unity] Failed to load Unity Interstitial Ad: 509 No fill",
                "bid error: [Adapter: Unity] Failed to load Unity Ad: Unsupported Ad Format: MULTI_FORMAT"
            ),
            host.events
        )
    }

    @Test
    fun destroyAdReleasesTheLoadedAds() {
        LevelPlay.servedAds["unit"] = ServedAd(0.5)
        val banner = (load(AdFormat.BANNER) as BannerAdView).adView
        adapter.destroyAd()
        // After destroyAd the banner's click no longer reaches the host listener.
        banner.performClick()
        assertEquals(listOf("loaded BannerAdView"), host.events)
    }
}
