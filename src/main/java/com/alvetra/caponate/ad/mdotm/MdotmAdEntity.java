/*
 * Loads MdotM ads through MdotMAdView, either as a 468x60 banner returned from getView or as a
 * 480x320 ad loaded by show for interstitial use. Both paths store ctx and the view in shared
 * fields, enable caching and set refresh interval 90. onReceiveAd then calls hideDraveroAd for
 * banners or hands the view to CustomInterstitialAd for interstitials. destroy ends the session of
 * the last view created.
 */
package com.alvetra.caponate.ad.mdotm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;
import com.mdotm.android.utils.MdotMAdSize;
import com.mdotm.android.view.MdotMAdView;
import com.alvetra.caponate.ad.AdEntity;
import com.alvetra.caponate.ad.AdManager;
import com.alvetra.caponate.ad.CustomInterstitialAd;

public class MdotmAdEntity extends AdEntity implements MdotMAdEventListener {

	MdotMAdView adView;
	
	public MdotmAdEntity(AdManager.AdProvider newProvider, AdManager.AdFormat newFormat, int newShare, String newId) {
		super(newProvider, newFormat, newShare, newId);
	}

	@Override
	public View getView(Context ctx) {
		
		this.ctx = ctx;
		
		adView = new MdotMAdView(ctx);

		MdotMAdRequest request = new MdotMAdRequest();
		request.setAppKey(this.id);
		request.setAdSize(MdotMAdSize.BANNER_468_60);
		request.setEnableCaching(true);
		request.setAdRefreshInterval(90);
		adView.loadBannerAd(this, request);

		return adView;
	}

	@Override
	public void destroy() {
		// adView is null until getView or show has run, so calling destroy earlier does nothing.
		if (adView != null) {
			adView.endAdSession();
		}
	}
	
	@Override
	public void show(Context ctx, ViewGroup mLinearLayout) {

		this.ctx = ctx;
		
		adView = new MdotMAdView(ctx);

		MdotMAdRequest request = new MdotMAdRequest();
		request.setAppKey(this.id);
		request.setAdSize(MdotMAdSize.BANNER_480_320);
		request.setEnableCaching(true);
		request.setAdRefreshInterval(90);
		// The view is never added to mLinearLayout; it appears only when onReceiveAd displays it.
		adView.loadBannerAd(this, request);
	}

	@Override
	public void onAdClick() {
	}

	@Override
	public void onDismissScreen() {
	}

	@Override
	public void onFailedToReceiveAd() {
	}

	@Override
	public void onLeaveApplication() {
	}

	@Override
	public void onPresentScreen() {
	}

	@Override
	public void onReceiveAd() {
		
		switch (this.format) {
		
			case BANNER:
				// A banner needs no further step here because getView already returned the view to
				// its caller.
				AdManager.hideDraveroAd();
				break;
				
			case INTERSTITIAL:
				// Requires ctx to be an Activity; a non-Activity context throws ClassCastException
				// here. Each refresh calls this again; the ad already shown is not shown again.
				if (adView.getParent() != null) break;
				CustomInterstitialAd.displayInterstitialAd((Activity) ctx, adView);
				AdManager.InterstitialShowed = true;
				break;
		}
	
	}

	@Override
	public void onReceiveInterstitialAd() {
	}

}
