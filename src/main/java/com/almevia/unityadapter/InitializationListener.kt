/*
 * Turns the LevelPlay SDK's init result into one onComplete call on the mediation's
 * AdapterInitListener, tagged as the Unity network. On failure, the error's string form is logged
 * and becomes the message. On success, nothing is logged and the message is the SUCCESS status's
 * own message.
 */
package com.almevia.unityadapter

import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.util.Logger
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener

class InitializationListener(private val adapterInitListener: AdapterInitListener) : LevelPlayInitListener {
    private val tagPrefix = "[Adapter: Unity]"

    override fun onInitFailed(error: LevelPlayInitError) {
        Logger.info("$tagPrefix Unity init failed: $error")
        adapterInitListener.onComplete(AdNetwork.Unity, AdapterInitStatus.FAILURE, error.toString())
    }

    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        adapterInitListener.onComplete(AdNetwork.Unity, AdapterInitStatus.SUCCESS, AdapterInitStatus.SUCCESS.message)
    }
}
