// Stand-in for Google Mobile Ads (AdMob) (ad service, not rebuilt here): an ad request, which
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
