// Stand-in for Google Mobile Ads (AdMob) (ad service, not rebuilt here): a banner size in dp.
package com.google.android.gms.ads;

/**
 * Width and height in dp; -1 means full width and -2 automatic height. Nothing is drawn, so the
 * stand-in keeps neither.
 */
public final class AdSize {

    public AdSize(int width, int height) {
    }
}
