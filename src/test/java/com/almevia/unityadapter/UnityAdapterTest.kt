/*
 * Checks the UnityAdapter through Host and UnityBidder: what initialisation hands LevelPlay,
 * IronSource and the MES tracker, and how each format is routed, sized and priced. It also checks
 * how the native view is rewrapped, which events reach the host and MES, and what destroyAd and
 * the hide and report events do. Each test gets a new Host, which clears LevelPlay's served ads;
 * setUp then puts a 0.5 ad under "unit" and a 1.5 native ad under "pl".
 */
package com.almevia.unityadapter

import android.widget.Button
import android.widget.TextView
import com.almevia.mes.android.MesTracker
import com.almevia.msp.AdNetworkAdapterProvider
import com.almevia.msp.MSPManager
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAdView
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.ServedAd
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityAdapterTest {
    private val host = Host()
    private val adapter = UnityAdapter()
    /**
     * obtain keeps one tracker per URL, so this is the instance the adapter is expected to hold
     * after initialising with the same URL; its events outlive a test and are cleared in setUp.
     */
    private val mes = MesTracker.obtain("http://localhost:8080/mes")

    @Before
    fun setUp() {
        // The provider hands UnityBidder this test's adapter; without it a bid fails, as
        // bidWithoutAnAdapterIsAnError shows.
        MSPManager.adNetworkAdapterProvider = AdNetworkAdapterProvider { adapter }
        mes.events.clear()
        LevelPlay.servedAds["unit"] = ServedAd(0.5)
        LevelPlay.servedAds["pl"] = ServedAd(1.5, "Title", "Body", "Advertiser", "Install")
    }

    private fun initialize(appKey: String?, mesHostUrl: String = mes.hostUrl) = host.init {
        // Consent true, do-not-sell true and age restriction false, which the first test expects
        // to arrive as consent true, do_not_sell "true" and is_child_directed "false".
        val params = InitializationParameters(mapOf("unity_app_key" to appKey), mesHostUrl, true, true, false)
        adapter.initialize(params, it, host.app as Any?)
    }

    @Test
    fun initialisesLevelPlayAndFollowsTheActivities() {
        assertEquals("SUCCESS: ${AdapterInitStatus.SUCCESS.message}", initialize("app-key"))
        assertEquals("app-key", LevelPlay.initRequest?.appKey)
        assertEquals(listOf(LevelPlay.AdFormat.NATIVE_AD), LevelPlay.initRequest?.legacyAdFormats)
        assertEquals(true, IronSource.userConsent)
        assertEquals(mapOf("do_not_sell" to "true", "is_child_directed" to "false"), IronSource.metaData)
        assertSame(mes, UnityAdapter.mesTracker)
        // Initialising is expected to make the adapter follow activity lifecycles: a resumed
        // activity is handed to IronSource, and pausing it clears it.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup()
        assertSame(activity.get(), IronSource.resumedActivity)
        activity.pause()
        assertNull(IronSource.resumedActivity)
    }

    @Test
    fun initialisationFailsWithoutAValidAppKey() {
        // A null key fails before LevelPlay is asked, so no init request is kept.
        assertEquals("FAILURE: ${AdapterInitStatus.FAILURE.message}", initialize(null))
        assertNull(LevelPlay.initRequest)
        // A blank key is passed on, and LevelPlay's own init error becomes the failure message; no
        // MES tracker is expected after these failures.
        assertTrue(initialize(" ", mesHostUrl = "").startsWith("FAILURE: LevelPlayInitError(errorCode=508"))
        assertNull(UnityAdapter.mesTracker)
    }

    @Test
    fun bidWithoutAnAdapterIsAnError() {
        MSPManager.adNetworkAdapterProvider = null
        host.request(AdFormat.BANNER, "unit")
        assertEquals(listOf("bid error: adNetwork Adapter is null for network: Unity"), host.events)
    }

    @Test
    fun multiFormatRequestTakesTheBidderFormatElseIsUnsupported() {
        // For MULTI_FORMAT the bidder format picks the format and is accepted in either case;
        // interstitial is not taken from it, and that bid fails.
        assertTrue(host.request(AdFormat.MULTI_FORMAT, "unit|pl", bidderFormat = "Banner") is BannerAdView)
        assertTrue(host.request(AdFormat.MULTI_FORMAT, "unit|pl", bidderFormat = "native") is UnityNativeAd)
        assertNull(host.request(AdFormat.MULTI_FORMAT, "unit|pl", bidderFormat = "interstitial"))
        assertEquals("bid error: Failed to load Unity Ad: Unsupported Ad Format: MULTI_FORMAT", host.events.last())
    }

    @Test
    fun bannerLoadsAndPassesOnImpressionAndClick() {
        val banner = host.request(AdFormat.BANNER, "unit|home", AdSize(320, 50)) as BannerAdView
        val view = banner.adView as LevelPlayBannerAdView
        // "unit|home" splits into ad unit and placement name, and the price comes from the "unit"
        // entry.
        assertEquals(listOf("unit", "home"), listOf(view.adUnitId, view.placementName))
        assertEquals(0.5, banner.adInfo["price"])
        host.show(view)
        view.performClick()
        assertEquals(listOf("loaded BannerAdView", "impression", "click"), host.events)
    }

    @Test
    fun bannerSizeAndPlacementId() {
        fun load(size: AdSize?) = (host.request(AdFormat.BANNER, "unit", size) as BannerAdView).adView as LevelPlayBannerAdView
        // 320x50, 320x90 and 300x250 map to LevelPlay's fixed sizes; any other size, such as
        // 728x90, becomes a custom non-adaptive size, and 0x0 asks for an adaptive one.
        assertSame(LevelPlayAdSize.BANNER, load(AdSize(320, 50)).adSize)
        assertSame(LevelPlayAdSize.LARGE, load(AdSize(320, 90)).adSize)
        assertSame(LevelPlayAdSize.MEDIUM_RECTANGLE, load(AdSize(300, 250)).adSize)
        with(load(AdSize(728, 90)).adSize) { assertEquals(listOf(728, 90, false), listOf(width, height, isAdaptive)) }
        assertTrue(load(AdSize(0, 0)).adSize.isAdaptive)
        // Without a size the standard banner is used, and an id with no "|" leaves the placement
        // name null.
        val noSize = load(null)
        assertSame(LevelPlayAdSize.BANNER, noSize.adSize)
        assertEquals(listOf("unit", null), listOf(noSize.adUnitId, noSize.placementName))
    }

    @Test
    fun nativeAdLoadsWithItsTextsAndPrice() {
        // The native ad's texts and price come from the "pl" entry (1.5), not from "unit" (0.5),
        // while bidder_placement_id keeps the whole id.
        val ad = host.request(AdFormat.NATIVE, "unit|pl") as UnityNativeAd
        assertEquals(listOf("Title", "Body", "Advertiser", "Install"), listOf(ad.title, ad.body, ad.advertiser, ad.callToAction))
        assertEquals(1.5, ad.adInfo["price"])
        assertEquals("unit|pl", ad.adInfo["bidder_placement_id"])
        assertTrue(ad.mediaView is LevelPlayMediaView)
    }

    @Test
    fun nativeViewMovesIntoANativeAdLayoutAndPassesOnImpressionAndClick() {
        // Initialising first creates the MES tracker that the impression is expected to reach.
        initialize("app-key")
        val ad = host.request(AdFormat.NATIVE, "unit|pl") as UnityNativeAd
        val title = TextView(host.app)
        val button = Button(host.app)
        val view = NativeAdView(host.app).apply {
            addView(title)
            addView(button)
            adTitleView = title
            adCallToActionView = button
        }
        adapter.prepareViewForInteraction(ad, view)
        // The NativeAdView ends with one child: a NativeAdLayout that holds its former children in
        // order, with the same asset views and the ad's media view registered on it.
        val layout = view.getChildAt(0) as NativeAdLayout
        assertEquals(1, view.childCount)
        assertEquals(listOf(title, button), listOf(layout.getChildAt(0), layout.getChildAt(1)))
        assertEquals(listOf(title, button, ad.mediaView), listOf(layout.titleView, layout.callToActionView, layout.mediaView))
        host.show(view)
        button.performClick()
        // The impression reaches both the host listener and MES, while the click reaches only the
        // host listener.
        assertEquals(listOf("loaded UnityNativeAd", "impression", "click"), host.events)
        assertEquals(listOf("impression" to ad), mes.events.map { it.name to it.ad })
    }

    @Test
    fun interstitialShowsThroughLevelPlay() {
        initialize("app-key")
        val ad = host.request(AdFormat.INTERSTITIAL, "unit|level_end") as UnityInterstitialAd
        assertEquals(0.5, ad.adInfo["price"])
        ad.show(host.activity())
        // onScreen is what the ad's show put up; the !! fails the test if nothing was shown.
        LevelPlayInterstitialAd.onScreen!!.apply {
            performClick()
            close()
        }
        assertEquals(listOf("loaded UnityInterstitialAd", "impression", "click", "dismissed"), host.events)
        assertEquals(listOf("impression" to ad), mes.events.map { it.name to it.ad })
    }

    @Test
    fun eachFormatsLoadFailureIsReported() {
        LevelPlay.servedAds.clear()
        // With no served ads each format fails with no fill; only the banner's message carries the
        // adapter prefix and an error code.
        for (format in listOf(AdFormat.BANNER, AdFormat.NATIVE, AdFormat.INTERSTITIAL)) host.request(format, "unit|pl")
        assertEquals(
            listOf(
                "bid error: [Adapter: Unity] Failed to load Unity Banner Ad: 509 No fill",
                "bid error: Failed to load Unity native Ad: No fill",
                "bid error: Failed to load Unity interstitial Ad: No fill"
            ),
            host.events
        )
    }

    @Test
    fun destroyAdReleasesTheLoadedAds() {
        val banner = (host.request(AdFormat.BANNER, "unit|pl") as BannerAdView).adView
        val title = TextView(host.app)
        val view = NativeAdView(host.app).apply { adTitleView = title.also { addView(it) } }
        adapter.prepareViewForInteraction(host.request(AdFormat.NATIVE, "unit|pl")!! as UnityNativeAd, view)
        // After destroyAd neither the banner nor the native title view passes on a click, and
        // nothing was shown, so only the two load events remain.
        adapter.destroyAd()
        banner.performClick()
        title.performClick()
        assertEquals(listOf("loaded BannerAdView", "loaded UnityNativeAd"), host.events)
    }

    @Test
    fun hideAndReportEventsAreRecordedForTheShownAd() {
        initialize("app-key")
        // With no ad loaded yet, a hide event is not recorded.
        adapter.sendHideAdEvent("not interested")
        assertTrue(mes.events.isEmpty())
        val ad = host.request(AdFormat.INTERSTITIAL, "unit")
        // Hide and report are recorded against the interstitial loaded last, although it was never
        // shown, and the report keeps its description.
        adapter.sendHideAdEvent("not interested")
        adapter.sendReportAdEvent("offensive", "rude words")
        assertEquals(
            listOf(listOf("hide", ad, "not interested", null), listOf("report", ad, "offensive", "rude words")),
            mes.events.map { listOf(it.name, it.ad, it.reason, it.description) }
        )
    }
}
