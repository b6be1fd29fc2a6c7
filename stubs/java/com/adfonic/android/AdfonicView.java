// Stand-in for the Adfonic SDK (not served by any registry): setting a request loads a plain
// placeholder ad naming the network and its slot; an empty slot id is an invalid request.
package com.adfonic.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adfonic.android.api.Request;

public class AdfonicView extends FrameLayout {

    private AdListener listener;

    public AdfonicView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setRequest(final Request request) {
        // Nothing is fetched here; Adfonic requests the ad over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (request.getSlotId() == null || request.getSlotId().isEmpty()) {
                    listener.onInvalidRequest();
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("Adfonic ad, slot " + request.getSlotId());
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(200, 60, 0));
                addView(ad);
                listener.onReceivedAd();
            }
        });
    }
}
