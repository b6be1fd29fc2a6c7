// Stand-in for the Smaato SDK (not served by any registry): an asynchronous load shows a plain
// placeholder naming the network, its publisher and ad space, and tells the listeners on the
// main thread.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout implements AdDownloaderInterface {

    private final AdSettings adSettings = new AdSettings();
    private final List<AdListenerInterface> listeners = new ArrayList<AdListenerInterface>();

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Always succeeds here without a request; Smaato's fetches the ad and can fail.
                TextView ad = new TextView(getContext());
                ad.setText("Smaato ad " + adSettings.adDimension + ", publisher " + adSettings.publisherId
                        + ", ad space " + adSettings.adspaceId);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(160, 0, 40));
                addView(ad);
                for (AdListenerInterface listener : listeners) {
                    listener.onReceiveAd(BannerView.this, new ReceivedBannerInterface() {
                    });
                }
            }
        });
    }
}
