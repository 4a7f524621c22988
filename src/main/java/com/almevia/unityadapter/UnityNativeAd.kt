/*
 * Builds the mediation's NativeAd for this network through a chained Builder, and the private
 * constructor makes build() the only way to create one. Fields that are never set reach NativeAd
 * as empty strings and a null media view. Each setter returns the same Builder, so calls can be
 * chained before build().
 */
package com.almevia.unityadapter

import android.view.View
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.api.NativeAd

class UnityNativeAd private constructor(builder: Builder) : NativeAd(
    builder.adapter,
    builder.title,
    builder.body,
    builder.advertiser,
    builder.callToAction,
    builder.mediaView
) {
    class Builder(internal val adapter: AdNetworkAdapter) {
        internal var title = ""
        internal var body = ""
        internal var advertiser = ""
        internal var callToAction = ""
        internal var mediaView: View? = null

        fun title(title: String) = apply { this.title = title }

        fun body(body: String) = apply { this.body = body }

        fun advertiser(advertiser: String) = apply { this.advertiser = advertiser }

        fun callToAction(callToAction: String) = apply { this.callToAction = callToAction }

        fun mediaView(mediaView: View) = apply { this.mediaView = mediaView }

        fun build() = UnityNativeAd(this)
    }
}
