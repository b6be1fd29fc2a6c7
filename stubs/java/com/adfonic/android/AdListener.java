// Stand-in for the Adfonic SDK (not served by any registry): only the members the app calls.
package com.adfonic.android;

public interface AdListener {
    void onClick();
    void onDismissScreen();
    void onInternalError();
    void onInvalidRequest();
    void onLeaveApplication();
    void onNetworkError();
    void onNoFill();
    void onPresentScreen();
    void onReceivedAd();
}
