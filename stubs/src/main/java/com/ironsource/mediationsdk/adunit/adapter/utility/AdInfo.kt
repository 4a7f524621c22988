// Stand-in for the ironSource SDK's ad info (an ad SDK, not rebuilt here).
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo(val revenue: Double)
