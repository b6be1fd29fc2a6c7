/*
 * Wraps Smaato BannerView loading behind the AdEntity interface. The key supplies the publisher
 * and adspace ids, and getView or show each build a fresh BannerView, remember the context and
 * start an asynchronous load. When the ad arrives, onReceiveAd uses that remembered context and
 * banner: interstitials are wrapped in a scaled layout and displayed, while banners make AdManager
 * hide another ad.
 */
package com.alvetra.caponate.ad.smaato;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvetra.caponate.ad.AdEntity;
import com.alvetra.caponate.ad.AdManager;
import com.alvetra.caponate.ad.CustomInterstitialAd;
import com.alvetra.caponate.app.App;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdType;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;

public class SmaatoAdEntity extends AdEntity implements AdListenerInterface {

    BannerView mBanner;

    int appID;
    int pubID;

    public SmaatoAdEntity (AdManager.AdProvider provider, AdManager.AdFormat format, int share, String key) {
        super(provider, format, share, key);

        // key holds "<publisherId> <adspaceId>"
        String[] keys = key.split(" ");
        // Splits on single spaces; a key with fewer than two tokens throws
        // ArrayIndexOutOfBoundsException, and non-numeric tokens throw NumberFormatException.
        pubID = Integer.parseInt(keys[0]);
        appID = Integer.parseInt(keys[1]);

        // Replaces the share value just given to the superclass with zero.
        this.share = 0;
    }


    @Override
    public View getView(Context context) {

        ctx = context;

        mBanner = new BannerView(context);
        mBanner.getAdSettings().setAdDimension(AdDimension.DEFAULT);
        mBanner.getAdSettings().setPublisherId(pubID);
        mBanner.getAdSettings().setAdspaceId(appID);
        mBanner.setLocationUpdateEnabled(true);
        mBanner.getAdSettings().setAdType(AdType.IMAGE);

        // The listener is added before loading so the result reaches onReceiveAd; the view is
        // returned while the ad is still loading.
        mBanner.addAdListener(this);
        mBanner.asyncLoadNewBanner();

        return mBanner;
    }


    @Override
    public void show(Context context, ViewGroup layout) {

        ctx = context;

        mBanner = new BannerView(context);
        mBanner.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
        mBanner.getAdSettings().setPublisherId(pubID);
        mBanner.getAdSettings().setAdspaceId(appID);
        mBanner.setLocationUpdateEnabled(true);
        mBanner.getAdSettings().setAdType(AdType.ALL);

        mBanner.addAdListener(this);
        mBanner.asyncLoadNewBanner();
    }


    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
        switch (format) {
            case INTERSTITIAL:
            	
        		RelativeLayout customLayout = new RelativeLayout(ctx);
        		
                // scale the 300x250 rectangle relative to a 320px-wide screen
                float ratio = App.getWidth()/320f;
                // For example, a 640-wide screen gives ratio 2.0 and a 600x500 layout; the int
                // casts truncate fractions.
                int height = (int) (250 * ratio);
                int width = (int) (300 * ratio);

        		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

        		customLayout.addView(mBanner, layoutParams);
            	// The context saved by getView or show must be an Activity here, or the cast
            	// throws ClassCastException.
            	CustomInterstitialAd.displayInterstitialAd((Activity) ctx, customLayout);

            	AdManager.InterstitialShowed = true;

                break;
            case BANNER:
                AdManager.hideDraveroAd();

				break;
        }
    }
}
