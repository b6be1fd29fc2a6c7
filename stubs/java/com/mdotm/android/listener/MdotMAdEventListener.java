// Stand-in for the MdotM SDK (not served by any registry): only the members the app calls.
package com.mdotm.android.listener;

public interface MdotMAdEventListener {
    void onAdClick();
    void onDismissScreen();
    void onFailedToReceiveAd();
    void onLeaveApplication();
    void onPresentScreen();
    void onReceiveAd();
    void onReceiveInterstitialAd();
}
