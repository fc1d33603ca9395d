package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Stand-in for the IronSource ad SDK: an empty frame that keeps the listener it is given and
 * shows no ad.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;

    /**
     * The size is ignored here, and the kept listener is never called, unlike the SDK, which sizes
     * the banner and reports load events.
     */
    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }
}
