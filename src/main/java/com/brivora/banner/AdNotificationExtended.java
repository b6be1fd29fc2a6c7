/*
 * Further callbacks for a user's click or close and for a timeout.
 */
package com.brivora.banner;

public interface AdNotificationExtended {
	void didUserClickAd();
	void didUserCloseAd();
	void didTimeOut();
}
