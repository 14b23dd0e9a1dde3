/*
 * Stand-in for the ad service (not rebuilt here): it shows no ad, so showing, removing and
 * restoring ads do nothing.
 */
package com.selvilia.ivyword2000tchlite.util;

public class AdHelper {
    public void showInterstitial() {
    }

    public void removeBanner() {
    }

    public void configureBanner() {
    }
}
