// Stand-in for Meta Audience Network (ad service, not rebuilt here): SDK start, which does
// nothing here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
