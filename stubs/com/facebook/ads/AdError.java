// Stand-in for Meta Audience Network (ad service, not rebuilt here): why an ad did not load.
package com.facebook.ads;

public class AdError {
    /** The only answer of the stand-in: no ad to show. */
    static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
