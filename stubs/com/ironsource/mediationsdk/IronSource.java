package com.ironsource.mediationsdk;

import android.app.Activity;

/**
 * Stand-in for the IronSource ad SDK, which no registry serves: it makes an empty banner view and
 * loads no ad.
 */
public class IronSource {

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * There is no ad server behind this stand-in, so nothing is loaded and the banner stays empty.
     */
    public static void loadBanner(IronSourceBannerLayout banner) {
    }
}
