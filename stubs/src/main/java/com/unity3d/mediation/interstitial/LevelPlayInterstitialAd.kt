// Stand-in for LevelPlay's interstitial ad (Unity LevelPlay ad SDK, not rebuilt here). It loads what LevelPlay
// serves for its ad unit; showAd, performClick and close play the user's part through the listener calls that
// the real SDK makes.
package com.unity3d.mediation.interstitial

import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.NO_FILL
import com.unity3d.mediation.NO_FILL_CODE

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}
    fun onAdClicked(adInfo: LevelPlayAdInfo) {}
    fun onAdClosed(adInfo: LevelPlayAdInfo) {}
}

class LevelPlayInterstitialAd(val adUnitId: String) {
    @set:JvmName("assignListener")
    var listener: LevelPlayInterstitialAdListener? = null
    private var adInfo: LevelPlayAdInfo? = null
    private var showing: LevelPlayAdInfo? = null

    fun setListener(listener: LevelPlayInterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        val served = LevelPlay.servedAds[adUnitId]
        if (served == null) {
            listener?.onAdLoadFailed(LevelPlayAdError(NO_FILL_CODE, NO_FILL))
        } else {
            adInfo = LevelPlayAdInfo(served.revenue).also { listener?.onAdLoaded(it) }
        }
    }

    /** Shows the loaded ad once. */
    fun showAd(activity: Activity, placementName: String? = null) {
        showing = adInfo?.also {
            onScreen = this
            listener?.onAdDisplayed(it)
        }
        adInfo = null
    }

    /** The user taps the ad on screen. */
    fun performClick() {
        showing?.let { listener?.onAdClicked(it) }
    }

    /** The user closes the ad on screen. */
    fun close() {
        showing?.let { listener?.onAdClosed(it) }
        showing = null
        onScreen = null
    }

    companion object {
        /** The interstitial that the user sees, if any. */
        var onScreen: LevelPlayInterstitialAd? = null
            private set
    }
}
