/*
 * Reports the device's connectivity as one of the four NETWORK_ constants. getNetworkState queries
 * ConnectivityManager and TelephonyManager on each call and keeps no state beyond the Context. It
 * returns offline when there is no active network or background data is turned off.
 */
package com.brivora.banner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkInfoBrivora {

	public static final String NETWORK_WIFI = "wifi";
	public static final String NETWORK_CELL = "cell";
	public static final String NETWORK_OFFLINE = "offline";
	public static final String NETWORK_UNKNOWN = "unknown";
	
	Context ctxPadre;
	
	public NetworkInfoBrivora(Context context) {
		ctxPadre = context;
	}

	public String getNetworkState() {
		ConnectivityManager mConnectivity = (ConnectivityManager)ctxPadre
		.getSystemService(Context.CONNECTIVITY_SERVICE);

		TelephonyManager mTelephony = (TelephonyManager)ctxPadre
		.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		String toReturn;
		if (info == null || !mConnectivity.getBackgroundDataSetting()) // no active network, or background data is disabled
			toReturn = NETWORK_OFFLINE;
		else {
			int netType = info.getType(); // check network type: WIFI, MOBILE(cell)
			int netSubtype = info.getSubtype(); // if it's cell then check subtype (3G, Edge etc.)
			if (netType == ConnectivityManager.TYPE_WIFI)
				toReturn = NETWORK_WIFI;
			else if (netType == ConnectivityManager.TYPE_MOBILE
				&& netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
				&& mTelephony != null
				&& !mTelephony.isNetworkRoaming()) {
					// Only a non-roaming UMTS mobile link counts as cell; a mobile link of any
					// other subtype, such as EDGE or LTE, or a roaming one, falls through to
					// NETWORK_UNKNOWN.
					toReturn = NETWORK_CELL;
			}
			else
				toReturn = NETWORK_UNKNOWN;
		}
		return toReturn;
	}
 
}
