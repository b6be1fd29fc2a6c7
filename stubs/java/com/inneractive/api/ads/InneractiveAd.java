// Stand-in for the Inneractive SDK (not served by any registry): a new ad loads a plain
// placeholder naming the network, its app id and size, reported on the main thread; an empty
// app id fails.
package com.inneractive.api.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class InneractiveAd extends LinearLayout {

    public enum IaOptionalParams { Key_Age, Key_Alignment, Key_RequiredAdWidth, Key_RequiredAdHeight }

    public enum IaAdAlignment { CENTER }

    public enum IaAdType { Banner }

    private InneractiveAdListener listener;

    public InneractiveAd(Context context, final String appId, IaAdType type, int reloadTime,
            final Hashtable<IaOptionalParams, String> metaData) {
        super(context);
        // One ad loads once with no request; the real SDK fetches it over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (appId == null || appId.isEmpty()) {
                    listener.onIaAdFailed();
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("Inneractive ad " + metaData.get(IaOptionalParams.Key_RequiredAdWidth) + "x"
                        + metaData.get(IaOptionalParams.Key_RequiredAdHeight) + ", app " + appId);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(120, 0, 120));
                addView(ad);
                listener.onIaAdReceived();
            }
        });
    }

    public void setInneractiveListener(InneractiveAdListener listener) {
        this.listener = listener;
    }
}
