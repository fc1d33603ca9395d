package com.ironsource.mediationsdk;

/**
 * Stand-in for the IronSource ad SDK: the banner size constant that the screens pass.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
