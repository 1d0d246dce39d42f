// Stand-in for Google Mobile Ads (AdMob) (ad service, not rebuilt here): why an ad did not load.
package com.google.android.gms.ads;

public final class LoadAdError {
    /** The only answer of the stand-in: code 3, no ad to show. */
    static final LoadAdError NO_FILL = new LoadAdError(3, "No fill.");

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Code: " + code + " Message: " + message;
    }
}
