/*
 * Builds the launcher screen in code, puts the house ad into a bottom banner slot, then picks an
 * ad entity from the launching intent's extras. A banner is added under the house ad in the same
 * slot. An interstitial is handed the root layout instead, unless one was already shown. The
 * entity is kept in a field so onDestroy can release it.
 */
package com.dravero.android.sc_K35YW;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvetra.caponate.ad.AdEntity;
import com.alvetra.caponate.ad.AdManager;
import com.alvetra.caponate.section.SectionManager;

/**
 * Launcher: a full-screen layout with the banner slot at the bottom. The launching intent's
 * extras provider, format and id choose the ad entity.
 */
public class MainActivity extends Activity {

	private AdEntity adEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any ad is created, so ads shown over the activity can find it.
		SectionManager.setCurrentActivity(this);

		RelativeLayout layout = new RelativeLayout(this);
		LinearLayout bannerSlot = new LinearLayout(this);
		bannerSlot.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(bannerSlot, bottom);
		bannerSlot.addView(AdManager.getDraveroAd(this));
		setContentView(layout);

		Intent intent = getIntent();
		String provider = intent.getStringExtra("provider");
		String format = intent.getStringExtra("format");
		String id = intent.getStringExtra("id");
		// A missing extra defaults to BANNER here, and to BRIVORA for the provider. valueOf throws
		// IllegalArgumentException for a name outside the enum, so an unknown extra stops
		// onCreate.
		AdManager.AdFormat adFormat = format == null ? AdManager.AdFormat.BANNER : AdManager.AdFormat.valueOf(format);
		adEntity = AdManager.createAdEntity(
				provider == null ? AdManager.AdProvider.BRIVORA : AdManager.AdProvider.valueOf(provider),
				adFormat, id == null ? "" : id);

		if (adFormat == AdManager.AdFormat.BANNER) {
			View banner = adEntity.getView(this);
			// Networks with no banner return null, which leaves only the house ad in the slot.
			if (banner != null) bannerSlot.addView(banner);
		} else if (!AdManager.InterstitialShowed) {
			adEntity.show(this, layout);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases whatever the entity holds before the activity goes; adEntity is always set by
		// onCreate.
		adEntity.destroy();
		super.onDestroy();
	}
}
