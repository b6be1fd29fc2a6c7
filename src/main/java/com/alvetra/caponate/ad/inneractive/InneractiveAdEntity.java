/*
 * Builds Inneractive ads with fixed request parameters: a 320x50 view returned from getView, or a
 * 300x250 ad created by show for interstitial use. Both paths use refresh value 90 and register
 * this entity as the listener. Only onIaAdReceived acts on a callback. For interstitials it
 * displays the ad on the current section activity, and for banners it calls hideDraveroAd.
 */
package com.alvetra.caponate.ad.inneractive;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAdListener;
import com.alvetra.caponate.ad.AdEntity;
import com.alvetra.caponate.ad.AdManager;
import com.alvetra.caponate.ad.CustomInterstitialAd;
import com.alvetra.caponate.section.SectionManager;

import java.util.Hashtable;

public class InneractiveAdEntity extends AdEntity implements InneractiveAdListener {

	InneractiveAd iaAd;
	
	public InneractiveAdEntity(AdManager.AdProvider newProvider, AdManager.AdFormat newFormat, int newShare, String newId) {
		super(newProvider, newFormat, newShare, newId);
	}

	@Override
	public View getView(Context ctx) {
		
		Hashtable<InneractiveAd.IaOptionalParams, String> bannerMetaData = new Hashtable<InneractiveAd.IaOptionalParams, String>();
		bannerMetaData.put(InneractiveAd.IaOptionalParams.Key_Age, "27");
		bannerMetaData.put(InneractiveAd.IaOptionalParams.Key_Alignment, String.valueOf(InneractiveAd.IaAdAlignment.CENTER));
		bannerMetaData.put(InneractiveAd.IaOptionalParams.Key_RequiredAdWidth, "320");
		bannerMetaData.put(InneractiveAd.IaOptionalParams.Key_RequiredAdHeight, "50");

		// The view is held in a local variable, so the iaAd field still holds whatever show last
		// created.
		InneractiveAd iaAd = new InneractiveAd(ctx, this.id, InneractiveAd.IaAdType.Banner, 90, bannerMetaData);
		iaAd.setInneractiveListener(this);
		  
		iaAd.setGravity(Gravity.CENTER_HORIZONTAL);
		
		return iaAd;
	}
	
	@Override
	public void show(Context ctx, ViewGroup mLinearLayout) {
		
		Hashtable<InneractiveAd.IaOptionalParams, String> bannerMetaData = new Hashtable<InneractiveAd.IaOptionalParams, String>();
		bannerMetaData.put(InneractiveAd.IaOptionalParams.Key_Age, "27");
		bannerMetaData.put(InneractiveAd.IaOptionalParams.Key_Alignment, String.valueOf(InneractiveAd.IaAdAlignment.CENTER));
		bannerMetaData.put(InneractiveAd.IaOptionalParams.Key_RequiredAdWidth, "300");
		bannerMetaData.put(InneractiveAd.IaOptionalParams.Key_RequiredAdHeight, "250");
		
		// Kept in the field because onIaAdReceived later passes iaAd to CustomInterstitialAd; the
		// view is never added to mLinearLayout.
		iaAd = new InneractiveAd(ctx, this.id, InneractiveAd.IaAdType.Banner, 90, bannerMetaData);
		iaAd.setInneractiveListener(this);
		iaAd.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void onIaAdClicked() {
	}

	@Override
	public void onIaAdExpand() {
	}

	@Override
	public void onIaAdExpandClosed() {
	}

	@Override
	public void onIaAdFailed() {
	}

	@Override
	public void onIaAdReceived() {
		switch (this.format) {
			case INTERSTITIAL:
				// Uses SectionManager's current activity rather than a stored context, because
				// this class never records ctx.
				CustomInterstitialAd.displayInterstitialAd(SectionManager.getCurrentActivity(), iaAd);
				AdManager.InterstitialShowed = true;
				break;
				
			case BANNER:
				AdManager.hideDraveroAd();
				break;
		}
	}

	@Override
	public void onIaAdResize() {
	}

	@Override
	public void onIaAdResizeClosed() {
	}

	@Override
	public void onIaDefaultAdReceived() {
	}

	@Override
	public void onIaDismissScreen() {
	}

}
