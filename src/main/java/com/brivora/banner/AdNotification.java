/*
 * Callbacks for a received ad view, a resize to a width and height, or a failure.
 */
package com.brivora.banner;

import android.view.View;

public interface AdNotification {
	void didReceiveAd(View l);
	void didResizeAd(int w, int h);
	void didFailToReceiveAd();
}
