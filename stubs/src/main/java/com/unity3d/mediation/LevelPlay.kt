// Stand-in for the Unity LevelPlay ad SDK (an ad SDK, not rebuilt here). It serves the ads that the example or
// a test puts in servedAds, by ad unit (native ads: by placement name), and answers "no fill" where it has none.
package com.unity3d.mediation

import android.content.Context

object LevelPlay {
    enum class AdFormat { NATIVE_AD }

    @JvmField
    val servedAds = mutableMapOf<String?, ServedAd>()

    /** The last init request it was given. */
    var initRequest: LevelPlayInitRequest? = null

    fun init(context: Context, initRequest: LevelPlayInitRequest, initListener: LevelPlayInitListener) {
        this.initRequest = initRequest
        if (initRequest.appKey.isBlank()) {
            initListener.onInitFailed(LevelPlayInitError(508, "Invalid app key"))
        } else {
            initListener.onInitSuccess(LevelPlayConfiguration())
        }
    }
}

/** An ad that the stand-in serves: its revenue, and a native ad's texts. */
data class ServedAd(
    val revenue: Double,
    val title: String? = null,
    val body: String? = null,
    val advertiser: String? = null,
    val callToAction: String? = null
)

internal const val NO_FILL_CODE = 509
internal const val NO_FILL = "No fill"

class LevelPlayInitRequest private constructor(val appKey: String, val legacyAdFormats: List<LevelPlay.AdFormat>) {
    class Builder(private val appKey: String) {
        private var legacyAdFormats = emptyList<LevelPlay.AdFormat>()

        fun withLegacyAdFormats(adFormats: List<LevelPlay.AdFormat>) = apply { legacyAdFormats = adFormats }

        fun build() = LevelPlayInitRequest(appKey, legacyAdFormats)
    }
}

interface LevelPlayInitListener {
    fun onInitFailed(error: LevelPlayInitError)
    fun onInitSuccess(configuration: LevelPlayConfiguration)
}

data class LevelPlayInitError(val errorCode: Int, val errorMessage: String)

class LevelPlayConfiguration

class LevelPlayAdError(val errorCode: Int, val errorMessage: String)

class LevelPlayAdInfo(val revenue: Double)

class LevelPlayAdSize private constructor(val width: Int, val height: Int, val isAdaptive: Boolean = false) {
    companion object {
        @JvmField val BANNER = LevelPlayAdSize(320, 50)
        @JvmField val LARGE = LevelPlayAdSize(320, 90)
        @JvmField val MEDIUM_RECTANGLE = LevelPlayAdSize(300, 250)

        fun createCustomSize(width: Int, height: Int) = LevelPlayAdSize(width, height)

        /** As wide as the screen, in dp. */
        fun createAdaptiveAdSize(context: Context) = context.resources.displayMetrics.let {
            LevelPlayAdSize((it.widthPixels / it.density).toInt(), 50, isAdaptive = true)
        }
    }
}
