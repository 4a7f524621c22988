// Stand-in for the MES event tracker (its client and server cannot be had here): it records each event that
// it is given, with what it was given, for the host URL it was obtained for.
package com.almevia.mes.android

import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.MSPAd

class MesTracker private constructor(val hostUrl: String) {
    data class Event(
        val name: String,
        val adRequest: AdRequest?,
        val ad: MSPAd,
        val reason: String? = null,
        val description: String? = null
    )

    val events = mutableListOf<Event>()

    companion object {
        private val trackers = mutableMapOf<String, MesTracker>()

        fun obtain(hostUrl: String) = trackers.getOrPut(hostUrl) { MesTracker(hostUrl) }
    }
}

object MesTrackerExt {
    fun MesTracker.trackAdImpression(adRequest: AdRequest?, extra: Map<String, Any>?, ad: MSPAd) {
        events += MesTracker.Event("impression", adRequest, ad)
    }

    fun MesTracker.trackAdHide(adRequest: AdRequest?, extra: Map<String, Any>?, ad: MSPAd, reason: String) {
        events += MesTracker.Event("hide", adRequest, ad, reason)
    }

    fun MesTracker.trackAdReport(
        adRequest: AdRequest?,
        extra: Map<String, Any>?,
        ad: MSPAd,
        reason: String,
        description: String?
    ) {
        events += MesTracker.Event("report", adRequest, ad, reason, description)
    }
}
