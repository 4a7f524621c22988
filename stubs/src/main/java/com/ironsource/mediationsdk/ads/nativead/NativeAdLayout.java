// Stand-in for the ironSource SDK's native ad layout (an ad SDK, not rebuilt here). Once a native ad is
// registered, a tap on an asset view reports a click, and the layout on screen reports an impression.
// Java, so that both setTitleView(x) and titleView = x reach the same setter.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    private View titleView;
    private View bodyView;
    private View advertiserView;
    private View callToActionView;
    private LevelPlayMediaView mediaView;
    private LevelPlayNativeAd nativeAd;

    public NativeAdLayout(Context context) { super(context); }

    public View getTitleView() { return titleView; }

    public void setTitleView(View titleView) { this.titleView = titleView; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View bodyView) { this.bodyView = bodyView; }

    public View getAdvertiserView() { return advertiserView; }

    public void setAdvertiserView(View advertiserView) { this.advertiserView = advertiserView; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View callToActionView) { this.callToActionView = callToActionView; }

    public LevelPlayMediaView getMediaView() { return mediaView; }

    public void setMediaView(LevelPlayMediaView mediaView) { this.mediaView = mediaView; }

    public void registerNativeAdViews(LevelPlayNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        for (View view : new View[] {titleView, bodyView, advertiserView, callToActionView, mediaView}) {
            if (view != null) view.setOnClickListener(clicked -> nativeAd.reportClick());
        }
        if (isAttachedToWindow()) nativeAd.reportImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) nativeAd.reportImpression();
    }
}
