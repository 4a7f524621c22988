// Stand-in for the ironSource SDK's native ad (an ad SDK, not rebuilt here). It loads what LevelPlay serves for
// its placement name and answers "no fill" where it has nothing. Java, so that both getTitle() and title work.
package com.ironsource.mediationsdk.ads.nativead;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayKt;
import com.unity3d.mediation.ServedAd;

public class LevelPlayNativeAd {
    private final String placementName;
    private final LevelPlayNativeAdListener listener;
    private ServedAd served;
    private AdInfo adInfo;

    private LevelPlayNativeAd(Builder builder) {
        placementName = builder.placementName;
        listener = builder.listener;
    }

    /**
     * This stub takes the ad from LevelPlay.servedAds by placement name and calls the listener
     * before loadAd returns, whereas the ironSource SDK requests an ad over the network and
     * reports the result later.
     */
    public void loadAd() {
        served = LevelPlay.servedAds.get(placementName);
        if (served == null) {
            listener.onAdLoadFailed(this, new IronSourceError(LevelPlayKt.NO_FILL_CODE, LevelPlayKt.NO_FILL));
        } else {
            adInfo = new AdInfo(served.getRevenue());
            listener.onAdLoaded(this, adInfo);
        }
    }

    public void destroyAd() {
        served = null;
        adInfo = null;
    }

    public String getTitle() { return served == null ? null : served.getTitle(); }

    public String getBody() { return served == null ? null : served.getBody(); }

    public String getAdvertiser() { return served == null ? null : served.getAdvertiser(); }

    public String getCallToAction() { return served == null ? null : served.getCallToAction(); }

    void reportImpression() {
        if (adInfo != null) listener.onAdImpression(this, adInfo);
    }

    void reportClick() {
        if (adInfo != null) listener.onAdClicked(this, adInfo);
    }

    public static class Builder {
        private String placementName;
        private LevelPlayNativeAdListener listener;

        public Builder withPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public Builder withListener(LevelPlayNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LevelPlayNativeAd build() { return new LevelPlayNativeAd(this); }
    }
}
