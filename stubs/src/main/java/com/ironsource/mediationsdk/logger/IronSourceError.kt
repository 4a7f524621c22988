// Stand-in for the ironSource SDK's error (an ad SDK, not rebuilt here).
package com.ironsource.mediationsdk.logger

class IronSourceError(val errorCode: Int, val errorMessage: String)
