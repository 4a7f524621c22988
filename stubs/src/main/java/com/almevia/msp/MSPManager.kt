// Stand-in for the MSP SDK (the host that loads this adapter; it cannot be had here): the provider that hands
// the auction each network's adapter.
package com.almevia.msp

import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter

object MSPManager {
    var adNetworkAdapterProvider: AdNetworkAdapterProvider? = null
}

fun interface AdNetworkAdapterProvider {
    fun getAdNetworkAdapter(adNetwork: AdNetwork): AdNetworkAdapter?
}
