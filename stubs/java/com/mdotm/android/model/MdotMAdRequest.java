// Stand-in for the MdotM SDK (not served by any registry): only the members the app calls.
package com.mdotm.android.model;

import com.mdotm.android.utils.MdotMAdSize;

public class MdotMAdRequest {

    private String appKey = "";
    private MdotMAdSize adSize;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAdSize(MdotMAdSize adSize) {
        this.adSize = adSize;
    }

    public MdotMAdSize getAdSize() {
        return adSize;
    }

    public void setEnableCaching(boolean enable) {
    }

    public void setAdRefreshInterval(int seconds) {
    }
}
