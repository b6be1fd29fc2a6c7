/*
 * Holds app-wide ad state in static fields and builds ad entities. getDraveroAd creates a
 * placeholder banner and remembers it, so hideDraveroAd can later collapse it once another banner
 * takes the slot. createAdEntity maps a provider to its network's AdEntity subclass, with a fixed
 * share of 100 and the given id. The placeholder field keeps only the latest view, so only the
 * most recently built placeholder can be hidden.
 */
package com.alvetra.caponate.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alvetra.caponate.ad.adfonic.AdfonicAdEntity;
import com.alvetra.caponate.ad.beleader.BeleaderAdEntity;
import com.alvetra.caponate.ad.brivora.BrivoraAdEntity;
import com.alvetra.caponate.ad.inmobi.InmobiAdEntity;
import com.alvetra.caponate.ad.inneractive.InneractiveAdEntity;
import com.alvetra.caponate.ad.mdotm.MdotmAdEntity;
import com.alvetra.caponate.ad.smaato.SmaatoAdEntity;

/**
 * The app's ad state: the house ad that holds the banner slot until a network's banner fills it,
 * and whether an interstitial was shown.
 */
public class AdManager {

	public enum AdProvider { ADFONIC, BELEADER, BRIVORA, INMOBI, INNERACTIVE, MDOTM, SMAATO }

	public enum AdFormat { BANNER, INTERSTITIAL }

	/**
	 * MainActivity reads this and skips showing an interstitial when it is already true.
	 */
	public static boolean InterstitialShowed = false;

	/**
	 * Holds only the last view built by getDraveroAd; a later call replaces it, so hideDraveroAd
	 * can no longer reach an earlier one.
	 */
	private static View draveroAd;

	/**
	 * The house ad: Dravero's own banner, a plain placeholder.
	 */
	public static View getDraveroAd(Context ctx) {
		TextView houseAd = new TextView(ctx);
		houseAd.setText("Dravero");
		houseAd.setTextColor(Color.WHITE);
		houseAd.setBackgroundColor(Color.rgb(0, 90, 60));
		houseAd.setGravity(Gravity.CENTER);
		// The minimum height is 50 dp in pixels; at density 2.0 that is 100 px, with the int cast
		// dropping any fraction.
		houseAd.setMinHeight((int) (50 * ctx.getResources().getDisplayMetrics().density));
		draveroAd = houseAd;
		return houseAd;
	}

	/**
	 * Does nothing if getDraveroAd was never called. GONE also frees the slot's space, where
	 * INVISIBLE would not.
	 */
	public static void hideDraveroAd() {
		if (draveroAd != null) {
			draveroAd.setVisibility(View.GONE);
		}
	}

	/**
	 * Every entity gets share 100. BRIVORA is the only provider without its own case, so it falls
	 * to the default branch. Switching on a null provider throws NullPointerException.
	 */
	public static AdEntity createAdEntity(AdProvider provider, AdFormat format, String id) {
		switch (provider) {
		case ADFONIC:
			return new AdfonicAdEntity(provider, format, 100, id);
		case BELEADER:
			return new BeleaderAdEntity(provider, format, 100, id);
		case INMOBI:
			return new InmobiAdEntity(provider, format, 100, id);
		case INNERACTIVE:
			return new InneractiveAdEntity(provider, format, 100, id);
		case MDOTM:
			return new MdotmAdEntity(provider, format, 100, id);
		case SMAATO:
			return new SmaatoAdEntity(provider, format, 100, id);
		default:
			return new BrivoraAdEntity(provider, format, 100, id);
		}
	}
}
