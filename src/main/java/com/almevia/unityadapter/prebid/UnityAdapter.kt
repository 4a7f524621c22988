/*
 * Connects a mediation adapter contract to the Unity LevelPlay (IronSource) SDK. initialize reads
 * the app key, then starts LevelPlay on a background coroutine with consent and metadata flags.
 * loadAdCreative sends each request to a banner, native or interstitial loader. Each loader
 * creates a LevelPlay object whose listener turns SDK callbacks into the base class's
 * handleAdLoaded, handleAdLoadError, handleAdImpression, handleAdClicked and handleAdDismissed.
 * The three nullable fields hold the latest SDK ad of each format, and both destroyAd and
 * prepareViewForInteraction read them, so a native load must come before its view is prepared.
 */
package com.almevia.unityadapter.prebid

import android.app.Application
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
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
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger
import com.almevia.unityadapter.BannerAdListener
import com.almevia.unityadapter.InitializationListener
import com.almevia.unityadapter.LifecycleCallbacks
import com.almevia.unityadapter.UnityInterstitialAd
import com.almevia.unityadapter.UnityNativeAd
import com.almevia.unityadapter.Utils
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

@Keep
class UnityAdapter : AdNetworkAdapter() {
    /**
     * Prefix added to every log line and load-error message from this adapter.
     */
    private val tagPrefix = "[Adapter: Unity]"
    override val adNetworkName = "unity"
    override val adNetwork: AdNetwork = AdNetwork.Unity
    /**
     * The SDK native ad from the latest native load; prepareViewForInteraction registers views
     * against this object, not against the wrapper it receives.
     */
    private var nativeAd: LevelPlayNativeAd? = null
    private var bannerAd: LevelPlayBannerAdView? = null
    private var interstitialAd: LevelPlayInterstitialAd? = null

    /**
     * Releases whichever ads are held and clears the fields. The banner and native ad get SDK
     * destroy calls, while the interstitial reference is only dropped.
     */
    override fun destroyAd() {
        bannerAd?.destroy()
        bannerAd = null
        interstitialAd = null
        nativeAd?.destroyAd()
        nativeAd = null
    }

    override fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
        super.initialize(initParams, adapterInitListener, context)
        // The key must be a non-empty String, so a missing entry or a value of another type both
        // count as absent.
        val appKey = initParams.parameters["unity_app_key"] as? String
        if (appKey.isNullOrEmpty()) {
            Logger.info("$tagPrefix UnityAdapter initialize failed: App Key not found")
            // The failure is reported at once and the SDK is never started, so later loads run
            // against an uninitialised LevelPlay.
            adapterInitListener.onComplete(AdNetwork.Unity, AdapterInitStatus.FAILURE, AdapterInitStatus.FAILURE.message)
            return
        }
        // The work below runs off the calling thread, so initialize returns before LevelPlay has
        // started. Success or failure reaches adapterInitListener later, through the
        // InitializationListener wrapper passed to LevelPlay.init.
        CoroutineScope(Dispatchers.IO).launch {
            setupIronSourceLifecycle(context)
            // Privacy flags are set before LevelPlay.init so the SDK has them from the start. The
            // booleans travel as the strings "true" or "false".
            IronSource.setConsent(initParams.hasUserConsent())
            IronSource.setMetaData("do_not_sell", initParams.isDoNotSell().toString())
            IronSource.setMetaData("is_child_directed", initParams.isAgeRestrictedUser().toString())

            val initRequest = LevelPlayInitRequest.Builder(appKey)
                // Enable specific ad formats (including native as legacy).
                .withLegacyAdFormats(listOf(LevelPlay.AdFormat.NATIVE_AD))
                .build()

            LevelPlay.init(context, initRequest, InitializationListener(adapterInitListener))
        }
    }

    /**
     * Does nothing when the application context is not an Application instance.
     */
    private fun setupIronSourceLifecycle(context: Context) {
        val application = context.applicationContext as? Application
        application?.registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }

    override fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
        // The base class runs first, then the request is dispatched on its format alone.
        super.loadAdCreative(bidResponse, auctionBidListener, context, adRequest, adListener, bidderPlacementId, bidderInfo)
        when (adRequest.adFormat) {
            AdFormat.BANNER -> {
                loadBannerAd(context, bidderPlacementId, auctionBidListener, adRequest, adListener)
            }
            AdFormat.NATIVE -> {
                loadNativeAd(context, bidderPlacementId, auctionBidListener, adRequest, adListener)
            }
            AdFormat.INTERSTITIAL -> {
                loadInterstitialAd(context, bidderPlacementId, auctionBidListener, adRequest, adListener)
            }
            else -> {
                // Formats other than the three handled here fail through the auction listener
                // instead of throwing.
                val errMsg = "$tagPrefix Failed to load Unity Ad: Unsupported Ad Format: ${adRequest.adFormat}"
                handleAdLoadError(auctionBidListener, bidderPlacementId, errMsg)
            }
        }
    }

    private fun loadBannerAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        // bidderPlacementId format: "unityAdUnitId|unityPlacementName"; the placement name is optional
        val (unityAdUnitId, unityPlacementName) = bidderPlacementId.split('|', limit = 2).let { it[0] to it.getOrNull(1) }
        // Split with limit 2, so only the first '|' separates: "12345|Home|Top" gives unit "12345"
        // and placement "Home|Top". "12345" alone gives a null placement.
        val ad = LevelPlayBannerAdView(context, unityAdUnitId)
        ad.setPlacementName(unityPlacementName)
        
        // determine size
        val unitySize = adRequest.adSize?.let { requestedSize ->
            when {
                // Exact standard sizes map to LevelPlay presets. Any other size with both sides
                // positive, such as 728x90, becomes a custom size, and a zero or negative side
                // falls back to an adaptive size.
                requestedSize.width == 320 && requestedSize.height == 50 -> LevelPlayAdSize.BANNER
                requestedSize.width == 320 && requestedSize.height == 90 -> LevelPlayAdSize.LARGE
                requestedSize.width == 300 && requestedSize.height == 250 -> LevelPlayAdSize.MEDIUM_RECTANGLE
                requestedSize.width > 0 && requestedSize.height > 0 -> {
                    LevelPlayAdSize.createCustomSize(requestedSize.width, requestedSize.height)
                }
                else -> {
                    LevelPlayAdSize.createAdaptiveAdSize(context)
                }
            }
        }
        // When the request has no adSize, setAdSize is never called and the view keeps the SDK's
        // own default size.
        unitySize?.let { ad.setAdSize(it) }

        // The listener gets the view, this adapter and the request, so it can report banner
        // results through the same auction and ad listeners.
        val bannerListener = BannerAdListener(adListener, ad, this, auctionBidListener, bidderPlacementId, adRequest)
        ad.setBannerListener(bannerListener)
        ad.loadAd()
        // Kept so destroyAd can release this banner later. A new banner load replaces the
        // reference held here.
        bannerAd = ad
        Logger.info("$tagPrefix start to load unity banner ads: $bidderPlacementId")
    }

    private fun loadNativeAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        // bidderPlacementId format: "unityAdUnitId|unityPlacementName"; the placement name is optional
        val (unityAdUnitId, unityPlacementName) = bidderPlacementId.split('|', limit = 2).let { it[0] to it.getOrNull(1) }
        Logger.info("$tagPrefix Start to load unity native ads: $bidderPlacementId")

        val nativeListener = object : LevelPlayNativeAdListener {
            // Load failures go to the auction listener. A null error prints as "null null" in the
            // message.
            override fun onAdLoadFailed(nativeAd: LevelPlayNativeAd?, error: IronSourceError?) {
                val errMsg = "$tagPrefix Failed to load Unity Native Ad: ${error?.errorCode} ${error?.errorMessage}"
                handleAdLoadError(auctionBidListener, bidderPlacementId, errMsg)
            }

            override fun onAdLoaded(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
                Logger.info("$tagPrefix successfully loaded unity native ads ...")
                // A null ad ends the callback without reporting either success or failure.
                val loadedAd = nativeAd ?: return
                // Unity LevelPlay Native Ad assets
                val title = loadedAd.getTitle() ?: ""
                val body = loadedAd.getBody() ?: ""
                val advertiser = loadedAd.getAdvertiser() ?: ""
                val callToAction = loadedAd.getCallToAction() ?: ""

                // A fresh LevelPlayMediaView goes into the wrapper; prepareViewForInteraction
                // later reads it back from nativeAd.mediaView and places it in the layout.
                val msNativeAd = UnityNativeAd.Builder(this@UnityAdapter)
                    .title(title)
                    .body(body)
                    .advertiser(advertiser)
                    .callToAction(callToAction)
                    .mediaView(LevelPlayMediaView(context))
                    .build()
                // Revenue comes from the SDK's AdInfo and defaults to 0.0 when no info is passed.
                handleAdLoaded(msNativeAd, auctionBidListener, bidderPlacementId, bidderPlacementId, adInfo?.revenue ?: 0.0)
            }

            override fun onAdImpression(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
                handleAdImpression(adListener, adRequest)
            }

            override fun onAdClicked(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
                handleAdClicked(adListener, adRequest)
            }
        }

        // Only the placement name and listener are set on this builder.
        val nativeAdInstance = LevelPlayNativeAd.Builder()
            .withPlacementName(unityPlacementName)
            .withListener(nativeListener)
            .build()

        nativeAdInstance.loadAd()
        // Stored after loadAd starts, so the load callbacks may run before the field is set;
        // prepareViewForInteraction reads it later.
        nativeAd = nativeAdInstance
    }

    private fun loadInterstitialAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        // bidderPlacementId format: "unityAdUnitId|unityPlacementName"; the placement name is optional
        val (unityAdUnitId, unityPlacementName) = bidderPlacementId.split('|', limit = 2).let { it[0] to it.getOrNull(1) }
        Logger.info("$tagPrefix start to load unity interstitial ads: $bidderPlacementId")
        
        val ad = LevelPlayInterstitialAd(unityAdUnitId)
        val listener = object : LevelPlayInterstitialAdListener {
            override fun onAdLoadFailed(error: LevelPlayAdError) {
                val errMsg = "$tagPrefix Failed to load Unity Interstitial Ad: ${error.errorCode} ${error.errorMessage}"
                handleAdLoadError(auctionBidListener, bidderPlacementId, errMsg)
            }

            override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                Logger.info("$tagPrefix successfully loaded unity interstitial ads ...")
                // The wrapper keeps the SDK ad and the placement name, so showing it later goes
                // through the same object that was loaded.
                val msInterstitialAd = UnityInterstitialAd(this@UnityAdapter, ad, unityPlacementName)
                handleAdLoaded(msInterstitialAd, auctionBidListener, bidderPlacementId, bidderPlacementId, adInfo.revenue)
            }

            // For interstitials, the SDK's displayed event counts as the impression.
            override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                handleAdImpression(adListener, adRequest)
            }

            override fun onAdClicked(adInfo: LevelPlayAdInfo) {
                // The interface's default handlers run first, then the adapter's own reporting.
                super.onAdClicked(adInfo)
                handleAdClicked(adListener, adRequest)
            }

            override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                super.onAdClosed(adInfo)
                // A closed interstitial is reported as a dismissal to the caller's ad listener.
                handleAdDismissed(adListener, adRequest)
            }
        }
        ad.setListener(listener)
        ad.loadAd()
        interstitialAd = ad
    }

    /**
     * Does nothing unless nativeAdView is a NativeAdView. Inside, "this.nativeAd" means the field,
     * because the parameter of the same name shadows it.
     */
    override fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) {
        (nativeAdView as? NativeAdView)?.let { adView ->
            val context = adView.context
            // The LevelPlay layout wraps the caller's views so the SDK can track them.
            val nativeAdLayout = NativeAdLayout(context)
            
            // Set asset views from MSP
            nativeAdLayout.setAdvertiserView(adView.advertiserView as View?)
            // These are hard casts, so the caller's asset views must be Views or null.
            nativeAdLayout.setTitleView(adView.adTitleView as View?)
            nativeAdLayout.setBodyView(adView.adBodyView as View?)
            // A media view of any other type becomes null here, leaving the layout with no media
            // view.
            nativeAdLayout.setMediaView(nativeAd.mediaView as? LevelPlayMediaView)
            // The asset views are given to the layout before the children move, so the layout
            // already has them when registration happens.
            nativeAdLayout.setCallToActionView(adView.adCallToActionView as View?)

            // Move children from user's NativeAdView to Unity platform NativeAdView
            Utils.moveChildren(adView, nativeAdLayout)
            
            // Add Unity's platform-native View to the user-provided NativeAdView
            adView.addView(nativeAdLayout)
            
            // Register the original native ad for interaction
            this.nativeAd?.let { nativeAdLayout.registerNativeAdViews(it) }
        }
    }
}
