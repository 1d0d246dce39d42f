// Stand-in for Google Mobile Ads (AdMob) (ad service, not rebuilt here): SDK start, which does
// nothing here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
