// Stand-in for Google Mobile Ads (AdMob) (ad service, not rebuilt here): video settings of a
// native ad; no video is ever played, so they are not kept.
package com.google.android.gms.ads;

public final class VideoOptions {

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
