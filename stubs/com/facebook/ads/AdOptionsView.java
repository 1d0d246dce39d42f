// Stand-in for Meta Audience Network (ad service, not rebuilt here): the ad's choices icon.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int iconColor) {
    }

    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int iconSizeDp) {
    }
}
