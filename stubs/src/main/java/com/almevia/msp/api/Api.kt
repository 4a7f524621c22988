// Stand-in for the MSP SDK's public API types (the MSP SDK cannot be had here).
package com.almevia.msp.api

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.almevia.msp.adapter.AdNetworkAdapter

enum class AdFormat { BANNER, NATIVE, INTERSTITIAL, MULTI_FORMAT }

class AdSize(val width: Int, val height: Int)

data class AdRequest(val context: Context, val adFormat: AdFormat, val adSize: AdSize? = null)

interface AdListener {
    fun onAdImpression()
    fun onAdClicked()
    fun onAdDismissed()
    fun onError(message: String)
}

/** An ad that an adapter loaded: [adInfo] carries its price and where it came from. */
abstract class MSPAd(val adapter: AdNetworkAdapter) {
    val adInfo = mutableMapOf<String, Any>()
}

class BannerAdView(val adView: View, adapter: AdNetworkAdapter) : MSPAd(adapter)

abstract class InterstitialAd(adapter: AdNetworkAdapter) : MSPAd(adapter) {
    abstract fun show(activity: Activity)
}

abstract class NativeAd(
    adapter: AdNetworkAdapter,
    val title: String,
    val body: String,
    val advertiser: String,
    val callToAction: String,
    val mediaView: View?
) : MSPAd(adapter)

/** The app's native ad layout, holding the views that show the ad's assets. */
class NativeAdView(context: Context) : FrameLayout(context) {
    var adTitleView: View? = null
    var adBodyView: View? = null
    var advertiserView: View? = null
    var adCallToActionView: View? = null
}
