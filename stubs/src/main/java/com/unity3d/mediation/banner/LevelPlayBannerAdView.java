// Stand-in for LevelPlay's banner view (Unity LevelPlay ad SDK, not rebuilt here). It loads what LevelPlay serves
// for its ad unit, reports an impression once it is on screen and a click when it is tapped; it never refreshes.
// Java, so that both setPlacementName(x) and placementName = x reach the same setter.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayKt;
import com.unity3d.mediation.ServedAd;

public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private String placementName;
    private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdInfo adInfo;

    public LevelPlayBannerAdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
        setOnClickListener(view -> {
            if (adInfo != null) listener.onAdClicked(adInfo);
        });
    }

    public String getAdUnitId() { return adUnitId; }

    public String getPlacementName() { return placementName; }

    public void setPlacementName(String placementName) { this.placementName = placementName; }

    public LevelPlayAdSize getAdSize() { return adSize; }

    public void setAdSize(LevelPlayAdSize adSize) { this.adSize = adSize; }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) { this.listener = listener; }

    public void loadAd() {
        ServedAd served = LevelPlay.servedAds.get(adUnitId);
        if (served == null) {
            listener.onAdLoadFailed(new LevelPlayAdError(LevelPlayKt.NO_FILL_CODE, LevelPlayKt.NO_FILL));
        } else {
            adInfo = new LevelPlayAdInfo(served.getRevenue());
            listener.onAdLoaded(adInfo);
        }
    }

    public void pauseAutoRefresh() {
        // this stand-in never refreshes
    }

    public void destroy() { adInfo = null; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adInfo != null) listener.onAdDisplayed(adInfo);
    }
}
