// Stand-in for the Inneractive SDK (not served by any registry): only the members the app calls.
package com.inneractive.api.ads;

public interface InneractiveAdListener {
    void onIaAdClicked();
    void onIaAdExpand();
    void onIaAdExpandClosed();
    void onIaAdFailed();
    void onIaAdReceived();
    void onIaAdResize();
    void onIaAdResizeClosed();
    void onIaDefaultAdReceived();
    void onIaDismissScreen();
}
