package com.alvetra.caponate.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Shows an interstitial ad view over the whole activity, with a button that closes it.
 */
public class CustomInterstitialAd {

	private static RelativeLayout interstitialLayout;

	public static void displayInterstitialAd(Activity activity, View ad) {
		// Any interstitial still attached is removed first, so this class keeps at most one on
		// screen.
		close();
		interstitialLayout = new RelativeLayout(activity);
		// Alpha 0xCC is 204 of 255, about 80% opaque black.
		interstitialLayout.setBackgroundColor(0xCC000000);
		// Taps on the dimmed background do not reach the activity below.
		interstitialLayout.setClickable(true);

		// Ad views that bring their own RelativeLayout rules keep them; others are centred.
		if (!(ad.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
			RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			centered.addRule(RelativeLayout.CENTER_IN_PARENT);
			ad.setLayoutParams(centered);
		}
		// addView throws IllegalStateException if the ad view already has a parent.
		interstitialLayout.addView(ad);

		Button closeButton = new Button(activity);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		interstitialLayout.addView(closeButton, topRight);

		// addContentView puts the layer over the existing content, so it covers the whole
		// activity.
		activity.addContentView(interstitialLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static void close() {
		// With nothing shown, or when called twice, close only clears the field.
		if (interstitialLayout != null && interstitialLayout.getParent() != null) {
			((ViewGroup) interstitialLayout.getParent()).removeView(interstitialLayout);
		}
		interstitialLayout = null;
	}
}
