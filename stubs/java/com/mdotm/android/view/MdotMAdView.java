// Stand-in for the MdotM SDK (not served by any registry): loading a banner shows a plain
// placeholder naming the network, its app key and size, reported on the main thread; an empty
// app key fails. Ending the session drops the ad.
package com.mdotm.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

public class MdotMAdView extends FrameLayout {

    public MdotMAdView(Context context) {
        super(context);
    }

    public void loadBannerAd(final MdotMAdEventListener listener, final MdotMAdRequest request) {
        // Nothing is fetched here; MdotM requests the ad over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (request.getAppKey() == null || request.getAppKey().isEmpty()) {
                    listener.onFailedToReceiveAd();
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("MdotM ad " + request.getAdSize() + ", app " + request.getAppKey());
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0, 120, 120));
                addView(ad);
                listener.onReceiveAd();
            }
        });
    }

    public void endAdSession() {
        removeAllViews();
    }
}
