// Stand-in for the MSP SDK's logger (the MSP SDK cannot be had here).
package com.almevia.msp.util

import android.util.Log

object Logger {
    fun info(message: String) {
        Log.i("MSP", message)
    }
}
