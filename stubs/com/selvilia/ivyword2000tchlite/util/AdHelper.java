/*
 * Stand-in for the ad service (not rebuilt here): it shows no ad; it only keeps whether the
 * banner is wanted, as the app's REMOVE_ADS and CONFIGURE_ADS commands set it.
 */
package com.selvilia.ivyword2000tchlite.util;

public class AdHelper {
    private boolean mBannerWanted = true;

    public void showInterstitial() {
    }

    public void removeBanner() {
        mBannerWanted = false;
    }

    public void configureBanner() {
        mBannerWanted = true;
    }

    public boolean isBannerWanted() {
        return mBannerWanted;
    }
}
