// Stand-in for the InMobi SDK (not served by any registry): loading shows a plain placeholder ad
// naming the network and its app id, reported on the main thread; an empty app id fails.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IMAdView extends FrameLayout {

    private final String appId;
    private final int adSize;
    private IMAdListener listener;

    public IMAdView(Activity activity, int adSize, String appId) {
        super(activity);
        this.adSize = adSize;
        this.appId = appId;
    }

    public void setIMAdListener(IMAdListener listener) {
        this.listener = listener;
    }

    public void loadNewAd(IMAdRequest request) {
        // Nothing is fetched here, unlike InMobi, which requests the ad over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (appId == null || appId.isEmpty()) {
                    listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.INVALID_REQUEST);
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("InMobi ad " + adSize + ", app " + appId);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0, 80, 160));
                addView(ad);
                listener.onAdRequestCompleted(IMAdView.this);
            }
        });
    }
}
