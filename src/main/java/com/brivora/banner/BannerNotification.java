/*
 * Package-private callbacks that report banner loads and failures, resizes, reloads, user clicks
 * and closes, stops, refresh timeouts and pings.
 */
package com.brivora.banner;

import android.view.View;

interface BannerNotification {
	void didReceivedAd(View l);
	void didResizeAd(int w, int h);
	void didActivityLaunch();
	void didReceivefail();
	void didOnReload();
	void didOutIntersticial();
	void didUserClickAd();	
	void didUserCloseAd();
	void didStopAll();
	void didTimeRefreshOut();
	void doPing(String h);
}
