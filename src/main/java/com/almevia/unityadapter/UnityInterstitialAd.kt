/*
 * Wraps a LevelPlay interstitial as the mediation's InterstitialAd. Its show hands the activity
 * and the stored placement name, which may be null, to LevelPlay's showAd.
 */
package com.almevia.unityadapter

import android.app.Activity
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.api.InterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd

class UnityInterstitialAd(
    adapter: AdNetworkAdapter,
    private val interstitialAd: LevelPlayInterstitialAd,
    private val placementName: String?
) : InterstitialAd(adapter) {
    override fun show(activity: Activity) {
        interstitialAd.showAd(activity, placementName)
    }
}
