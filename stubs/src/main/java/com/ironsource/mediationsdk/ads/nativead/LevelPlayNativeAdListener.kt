// Stand-in for the ironSource SDK's native ad listener and media view (an ad SDK, not rebuilt here).
package com.ironsource.mediationsdk.ads.nativead

import android.content.Context
import android.widget.FrameLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError

interface LevelPlayNativeAdListener {
    fun onAdLoaded(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?)
    fun onAdLoadFailed(nativeAd: LevelPlayNativeAd?, error: IronSourceError?)
    fun onAdImpression(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?)
    fun onAdClicked(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?)
}

class LevelPlayMediaView(context: Context) : FrameLayout(context)
