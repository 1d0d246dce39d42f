// Stand-in for Meta Audience Network (ad service, not rebuilt here): an ad, as the listener
// sees it.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
