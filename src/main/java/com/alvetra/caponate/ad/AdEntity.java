package com.alvetra.caponate.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network's ads: getView gives a banner for the banner slot and show displays an
 * interstitial.
 */
public abstract class AdEntity {

	protected AdManager.AdProvider provider;
	protected AdManager.AdFormat format;
	protected int share;
	protected String id;
	/**
	 * Not assigned in this class. show and getView take their context as a parameter.
	 */
	protected Context ctx;

	public AdEntity(AdManager.AdProvider provider, AdManager.AdFormat format, int share, String id) {
		this.provider = provider;
		this.format = format;
		this.share = share;
		this.id = id;
	}

	/**
	 * Networks that only show interstitials have no banner view.
	 */
	public View getView(Context ctx) {
		return null;
	}

	public abstract void show(Context ctx, ViewGroup layout);

	/**
	 * Does nothing by default. MainActivity calls it from onDestroy.
	 */
	public void destroy() {
	}
}
