/*
 * Requests Brivora ads either as a banner whose container getView returns or as an interstitial
 * started by show, then reacts to the SDK callbacks. Each entry point replaces the shared Handler,
 * RelativeLayout container and BrivoraAd, so callbacks act on the most recent request.
 * interstitialAttempt carries the try number from show to the callbacks. It decides whether a
 * received ad is displayed directly or scaled inside the container, and whether a failure or
 * timeout retries or stops.
 */
package com.alvetra.caponate.ad.brivora;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivora.banner.AdNotification;
import com.brivora.banner.AdNotificationExtended;
import com.brivora.banner.BrivoraAd;
import com.alvetra.caponate.ad.AdEntity;
import com.alvetra.caponate.ad.AdManager;
import com.alvetra.caponate.ad.CustomInterstitialAd;

/**
 * Brivora ad entity; interstitials get up to two tries, the first with ad type 1 and the retry
 * with type 0, each shown differently.
 */
public class BrivoraAdEntity extends AdEntity implements AdNotification, AdNotificationExtended {

	BrivoraAd brivoraAd;
	
	private Handler mHandler; 
	private RelativeLayout brivoraView;
	/**
	 * Set by the first close notification and never reset, so every later close on this entity
	 * reaches the switch.
	 */
	private boolean interstitialCloseAttempt = false;
	/**
	 * 1 after show with attempt 0 and 2 after the retry; it stays 0 when only getView has run.
	 */
	private int interstitialAttempt;
	
	public BrivoraAdEntity(AdManager.AdProvider newProvider, AdManager.AdFormat newFormat, int newShare, String newId) {
		super(newProvider, newFormat, newShare, newId);
	}

	@Override
	public View getView(Context ctx) {
		
		this.ctx = ctx;
		
		mHandler = new Handler();
		brivoraView = new RelativeLayout(ctx);
		
		// The banner request uses ad type 0 and refresh value 90, and registers only the basic
		// listener, not the extended one.
		brivoraAd = new BrivoraAd(ctx, this, mHandler, 0, "amobincube/home");
		brivoraAd.setAdNotificationListener(this);
		brivoraAd.setTimeToRefreshBannerAd(90);
		
		brivoraAd.requestAd();
		
		// Returned empty; didReceiveAd adds the banner into it once the ad arrives.
		return brivoraView;
	}
	
	@Override
	public void show(Context ctx, ViewGroup mLinearLayout) {

		show(ctx, mLinearLayout, 0);
		
	}
	
	public void show(Context ctx, ViewGroup mLinearLayout, int attempt) {

		// Stored before the request so the callbacks can tell the first try (1) from the retry
		// (2).
		interstitialAttempt = attempt + 1;
		
		this.ctx = ctx;
		
		mHandler = new Handler();
		brivoraView = new RelativeLayout(ctx);
	
		if (attempt == 0) {
			brivoraAd = new BrivoraAd(ctx, this, mHandler, 1, "amobincube/splash");
		} else {
			brivoraAd = new BrivoraAd(ctx, this, mHandler, 0, "amobincube/splash");
		}
		
		brivoraAd.setAdNotificationListener(this);
		brivoraAd.setAdNotificationExtendedListener(this);
		
		brivoraAd.setTimeToRefreshBannerAd(90);
		brivoraAd.setTimeToBackInterstitialAd(1000);
		
		brivoraAd.requestAd();
		
	}

	@Override
	public void didFailToReceiveAd() {
		
		switch (this.format) {

			case INTERSTITIAL:

				// First failure retries once with the other ad type
				if (interstitialAttempt == 1) {
					show(ctx, null, interstitialAttempt);
				} else {
					// A second failure ends the Brivora requests instead of retrying again.
					brivoraAd.stopAll();
				}
				
				break;

		}
		
	}

	@Override
	public void didReceiveAd(View ad) {

		switch (this.format) {

			case BANNER:
				brivoraView.addView(ad, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				AdManager.hideDraveroAd();
				break;

			case INTERSTITIAL:

				if (interstitialAttempt == 1) {
					CustomInterstitialAd.displayInterstitialAd((Activity)ctx, ad);
				} else {
					
					// The retry's ad is sized as 300x250 scaled to the display width: a
					// 720-pixel-wide display gives resolution 2.4 and a 720x600 layout.
					Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					float resolution = width / 300f;
					
					RelativeLayout.LayoutParams relativeLayoutRule = new RelativeLayout.LayoutParams((int) (300f * resolution), (int) (250f * resolution));

					brivoraView.addView(ad, relativeLayoutRule);
					CustomInterstitialAd.displayInterstitialAd((Activity)ctx, brivoraView);
				}

				AdManager.InterstitialShowed = true;
				break;
		}
		
	}

	@Override
	public void didResizeAd(int w, int h) {
	}

	@Override
	public void didTimeOut() {
		
		switch (this.format) {

			case INTERSTITIAL:


				// A timeout follows the same rule as a failed request: the first try retries with
				// type 0, and the retry stops all requests.
				if (interstitialAttempt == 1) {
					show(ctx, null, interstitialAttempt);
				} else {
					brivoraAd.stopAll();
				}

				break;
			
		}
	}

	@Override
	public void didUserClickAd() {
	}

	@Override
	public void didUserCloseAd() {

		// The first close notification is ignored
		if (interstitialCloseAttempt) {
			switch (this.format) {
			
				case INTERSTITIAL:
					if (interstitialAttempt == 1) {
						// Only a first-try interstitial is closed here; a close on the retry's ad
						// leaves CustomInterstitialAd untouched.
						CustomInterstitialAd.close();
					}
					break;
			}
		} else {
			interstitialCloseAttempt = true;
		}
		
	}

}
