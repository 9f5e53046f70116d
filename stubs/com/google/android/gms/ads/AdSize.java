// Stand-in for Google Mobile Ads (no ad service here): a banner's size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Width and height are dropped here, unlike the real AdSize.
     */
    public AdSize(int width, int height) {
    }
}
