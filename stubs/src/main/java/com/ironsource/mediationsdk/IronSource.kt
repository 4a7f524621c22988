// Stand-in for the ironSource SDK's entry point (an ad SDK, not rebuilt here): it keeps the consent, the
// metadata and the activity it was resumed with.
package com.ironsource.mediationsdk

import android.app.Activity

object IronSource {
    var userConsent: Boolean? = null
        private set
    val metaData = mutableMapOf<String, String>()
    var resumedActivity: Activity? = null
        private set

    fun setConsent(consent: Boolean) {
        userConsent = consent
    }

    fun setMetaData(key: String, value: String) {
        metaData[key] = value
    }

    fun onResume(activity: Activity) {
        resumedActivity = activity
    }

    fun onPause(activity: Activity) {
        resumedActivity = null
    }
}
