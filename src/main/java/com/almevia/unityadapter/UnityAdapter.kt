/*
 * Bridges Unity LevelPlay (ironSource) mediation into the host ad SDK's adapter contract.
 * initialize checks the app key, sets consent and privacy metadata, and starts LevelPlay on an IO
 * coroutine. loadAdCreative then routes each request by format to a banner, native or interstitial
 * loader. Each loader splits the bidder placement id, builds the LevelPlay ad with a listener that
 * holds the auction and ad listeners, starts loading and keeps the ad in a field. destroyAd
 * releases those fields, and the companion MesTracker set during initialize feeds the hide and
 * report events.
 */
package com.almevia.unityadapter

import android.app.Application
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.almevia.mes.android.MesTracker
import com.almevia.mes.android.MesTrackerExt
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.NativeAd
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.util.Logger
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each field holds the most recent ad of its format, so a second load of the same format
 * overwrites the reference.
 */
@Keep
class UnityAdapter : AdNetworkAdapter() {
    private var nativeAd: LevelPlayNativeAd? = null
    private var bannerAd: LevelPlayBannerAdView? = null
    private var interstitialAd: LevelPlayInterstitialAd? = null

    companion object {
        /**
         * Shared by every adapter instance, so the latest initialize call decides the tracker;
         * stays null when no host URL is given.
         */
        internal var mesTracker: MesTracker? = null
    }

    /**
     * Banner and native ads get explicit destroy calls before their references are dropped, while
     * the interstitial reference is only cleared.
     */
    override fun destroyAd() {
        bannerAd?.destroy()
        bannerAd = null
        interstitialAd = null
        nativeAd?.destroyAd()
        nativeAd = null
    }

    override fun initialize(initParams: InitializationParameters, adapterInitListener: AdapterInitListener, context: Any?) {

        // A non-Context argument ends initialization without notifying adapterInitListener.
        val context = context as? Context?: return

        // A missing key or a non-String value under unity_app_key yields null here.
        val appKey = initParams.parameters["unity_app_key"] as? String

        // Null or empty keys report FAILURE at once, so no tracker is created and LevelPlay is
        // never started.
        if (appKey.isNullOrEmpty()) {
            Logger.info("UnityAdapter initialize failed: App Key not found")
            adapterInitListener.onComplete(AdNetwork.Unity, AdapterInitStatus.FAILURE, AdapterInitStatus.FAILURE.message)
            return
        }

        // An empty host URL leaves the tracker null, which turns sendHideAdEvent and
        // sendReportAdEvent into no-ops.
        mesTracker = initParams.mesHostUrl.takeIf { it.isNotEmpty() }?.let {
            MesTracker.obtain(it)
        }

        // Runs on a new IO scope, so initialize returns before LevelPlay finishes; completion
        // arrives through InitializationListener wrapping adapterInitListener.
        CoroutineScope(Dispatchers.IO).launch {
            setupIronSourceLifecycle(context)
            IronSource.setConsent(initParams.hasUserConsent())
            // Booleans are passed as the strings "true" or "false".
            IronSource.setMetaData("do_not_sell", initParams.isDoNotSell.toString())
            IronSource.setMetaData("is_child_directed", initParams.isAgeRestrictedUser.toString())

            // Native ads are requested as a legacy format, unlike banner and interstitial ads,
            // which use their own LevelPlay classes.
            val initRequest =
                LevelPlayInitRequest.Builder(appKey)
                    .withLegacyAdFormats(listOf(LevelPlay.AdFormat.NATIVE_AD))
                    .build()

            LevelPlay.init(context, initRequest, InitializationListener(adapterInitListener))
        }
    }

    private fun setupIronSourceLifecycle(context: Context) {
        // Callbacks are registered only when the application context is an Application, and each
        // initialize call registers a new instance.
        val application: Application? = context.applicationContext as? Application
        application?.registerActivityLifecycleCallbacks(LifecycleCallbacks())

    }

    override fun loadAdCreative(
        bidResponse: Any,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String
    ) {
        // The base implementation runs before format dispatch.
        super.loadAdCreative(
            bidResponse,
            auctionBidListener,
            context,
            adRequest,
            adListener,
            bidderPlacementId
        )

        // Formats other than banner, native and interstitial go to handleAdLoadError with the
        // format in the message, and no ad field changes.
        when (adRequest.adFormat) {
            AdFormat.BANNER -> {
                loadBannerAd(
                    context,
                    bidderPlacementId,
                    auctionBidListener,
                    adRequest,
                    adListener
                )
            }
            AdFormat.NATIVE -> {
                loadNativeAd(
                    context,
                    bidderPlacementId,
                    auctionBidListener,
                    adRequest,
                    adListener
                )
            }
            AdFormat.INTERSTITIAL -> {
                loadInterstitialAd(
                    context,
                    bidderPlacementId,
                    auctionBidListener,
                    adRequest,
                    adListener
                )
            }
            else -> handleAdLoadError(auctionBidListener, bidderPlacementId, "Failed to load Unity Ad: Unsupported Ad Format: ${adRequest.adFormat}")
        }
    }

    private fun loadBannerAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        // The placement id has the form "adUnitId|placementName"
        val (adUnitId, placementName) = bidderPlacementId.split('|', limit = 2).let {
            // Example: "123|home" gives ("123", "home"), "123" gives ("123", null), and "a|b|c"
            // gives ("a", "b|c") because of limit = 2.
            Pair(it[0], it.getOrNull(1))
        }
        Logger.info("start to load unity banner ads: $bidderPlacementId")

        val ad = LevelPlayBannerAdView(context, adUnitId).apply {
            this.placementName = placementName
        }
        // Without an adSize the view keeps its default size. Example: 728x90 matches no preset and
        // becomes a custom size, while a zero or negative side falls back to an adaptive size.
        adRequest.adSize?.let {
            val adSize = when {
                it.width == 320 && it.height == 50 -> LevelPlayAdSize.BANNER
                it.width == 320 && it.height == 90 -> LevelPlayAdSize.LARGE
                it.width == 300 && it.height == 250 -> LevelPlayAdSize.MEDIUM_RECTANGLE
                it.width > 0 && it.height > 0 -> LevelPlayAdSize.createCustomSize(width = it.width, height = it.height)
                else -> LevelPlayAdSize.createAdaptiveAdSize(context)
            }
            ad.setAdSize(adSize)
        }

        val listener = BannerAdListener(
            adListener, ad, this,
            auctionBidListener, bidderPlacementId, adRequest
        )

        // The listener is attached before loadAd, so callbacks from this load reach it.
        ad.setBannerListener(listener)
        ad.loadAd()
        bannerAd = ad
    }

    private fun loadNativeAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        val (adUnitId, placementName) = bidderPlacementId.split('|', limit = 2).let {
            Pair(it[0], it.getOrNull(1))
        }
        Logger.info("start to load unity native ads: $bidderPlacementId")

        val listener = NativeAdListener(
            adListener,
            this,
            context,
            auctionBidListener,
            bidderPlacementId,
            adRequest
        )
        // The native builder receives only the placement name and the listener.
        val ad = LevelPlayNativeAd.Builder()
            .withPlacementName(placementName)
            .withListener(listener)
            .build()

        ad.loadAd()
        nativeAd = ad
    }

    private fun loadInterstitialAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        val (adUnitId, placementName) = bidderPlacementId.split('|', limit = 2).let {
            Pair(it[0], it.getOrNull(1))
        }
        Logger.info("start to load unity interstitial ads: $bidderPlacementId")

        // The placement name goes to the listener rather than to the ad object.
        val ad = LevelPlayInterstitialAd(adUnitId = adUnitId)
        ad.listener =
            InterstitialAdListener(
                adListener, this, ad,
                placementName, auctionBidListener, bidderPlacementId, adRequest
            )
        ad.loadAd()
        interstitialAd = ad
    }

    /**
     * Non-NativeAdView arguments are ignored. Asset views of the wrong type become null in the
     * layout.
     */
    override fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) {
        if (nativeAdView !is NativeAdView) return

        val adView = NativeAdLayout(nativeAdView.context).apply {
            advertiserView = nativeAdView.advertiserView as? View
            titleView = nativeAdView.adTitleView as? View
            bodyView = nativeAdView.adBodyView as? View
            mediaView = nativeAd.mediaView as? LevelPlayMediaView
            callToActionView = nativeAdView.adCallToActionView as? View
        }

        // Existing children are moved into the LevelPlay layout before it is added to the host
        // view.
        Utils.moveChildren(nativeAdView, adView)
        nativeAdView.addView(adView)
        // Registration uses the most recently loaded native ad field, while the media view comes
        // from the nativeAd parameter.
        this.nativeAd?.let {
            adView.registerNativeAdViews(it)
        }
    }


    /**
     * Sends only when both mspAd and mesTracker are non-null, using the adRequest held by the
     * adapter.
     */
    fun sendHideAdEvent(reason:String){
        mspAd?.let {
            mesTracker?.apply {
                with(MesTrackerExt) {
                    trackAdHide(adRequest, null,  it, reason)
                }
            }
        }
    }

    /**
     * Same guards as the hide event, and a null description is passed through unchanged.
     */
    fun sendReportAdEvent(reason:String, description:String?){
        mspAd?.let {
            mesTracker?.apply {
                with(MesTrackerExt) {
                    trackAdReport(adRequest, null,  it, reason, description)
                }
            }
        }
    }

}
