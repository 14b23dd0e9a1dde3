/*
 * Stand-in for the maker's helper library com.selvilia.oteklibrary2 (constants), which no
 * registry serves: the standard banner ad heights in dp.
 */
package com.selvilia.oteklibrary2;

public class GlobalConstants {
    public static final int kAdBannerHeight_50 = 50;
    public static final int kAdBannerHeight_90 = 90;
}
