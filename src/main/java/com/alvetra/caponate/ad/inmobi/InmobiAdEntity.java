/*
 * Loads InMobi ads either as a banner view returned from getView or as an interstitial built by
 * show, then acts when the request completes. Both paths store the new IMAdView in the shared
 * imAdView field. Only show stores ctx, which the interstitial branch of the completion callback
 * casts to Activity.
 */
package com.alvetra.caponate.ad.inmobi;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.alvetra.caponate.ad.AdEntity;
import com.alvetra.caponate.ad.AdManager;
import com.alvetra.caponate.ad.CustomInterstitialAd;

public class InmobiAdEntity extends AdEntity implements IMAdListener {

	IMAdView imAdView;

	public InmobiAdEntity(AdManager.AdProvider newProvider, AdManager.AdFormat newFormat, int newShare, String newId) {
		super(newProvider, newFormat, newShare, newId);
	}
	
	@Override
	public View getView(Context ctx) {
		
		imAdView = new IMAdView((Activity) ctx, 15, this.id);
		IMAdRequest adRequest = new IMAdRequest();
		imAdView.loadNewAd(adRequest);
		imAdView.setIMAdListener(this);
		
		return imAdView;
	}

	@Override
	public void show(Context ctx, ViewGroup mLinearLayout) {
		
		this.ctx = ctx;
		
		// Unlike getView, this passes 10 instead of 15 and never adds the view to mLinearLayout;
		// it is displayed only once onAdRequestCompleted runs.
		imAdView = new IMAdView((Activity) ctx, 10, this.id);
		IMAdRequest adRequest = new IMAdRequest();
		imAdView.loadNewAd(adRequest);
		imAdView.setIMAdListener(this);
		
	}

	@Override
	public void onAdRequestCompleted(IMAdView adView) {
		
		switch (this.format) {

			case BANNER:
				AdManager.hideDraveroAd();
				break;

			case INTERSTITIAL:
				// Shows the imAdView field, not the adView argument, so it displays whichever view
				// getView or show created last.
				CustomInterstitialAd.displayInterstitialAd((Activity)ctx, imAdView);
				AdManager.InterstitialShowed = true;
				break;
		}
		
	}

	@Override
	public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onDismissAdScreen(IMAdView adView) {
	}

	@Override
	public void onLeaveApplication(IMAdView adView) {
	}

	@Override
	public void onShowAdScreen(IMAdView adView) {
	}

}
