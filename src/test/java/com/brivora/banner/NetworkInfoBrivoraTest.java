/*
 * Checks how NetworkInfoBrivora turns the active network into a state string. The test sets
 * Robolectric's connectivity and telephony shadows, then builds a fresh NetworkInfoBrivora for
 * each reading.
 */
package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoBrivoraTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

    /**
     * Each call replaces the active network with a connected one of the given type and subtype and
     * sets the background data setting. Roaming is the exception: it lives on the telephony shadow
     * and stays set for the rest of the test.
     */
    private String stateWith(int type, int subtype, boolean backgroundData) {
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        connectivity.setBackgroundDataSetting(backgroundData);
        return new NetworkInfoBrivora(context).getNetworkState();
    }

    @Test
    public void statesAsOrmmaReportsThem() {
        // Wi-Fi reads wifi, a UMTS mobile network reads cell and an EDGE one reads unknown. With
        // background data off, even Wi-Fi reads offline.
        assertEquals("wifi", stateWith(ConnectivityManager.TYPE_WIFI, 0, true));
        assertEquals("cell", stateWith(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true));
        assertEquals("unknown", stateWith(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals("offline", stateWith(ConnectivityManager.TYPE_WIFI, 0, false));
        // With roaming on, the same UMTS network turns from cell into unknown.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        assertEquals("unknown", stateWith(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true));
        // With no active network at all, the state reads offline.
        connectivity.setActiveNetworkInfo(null);
        assertEquals("offline", new NetworkInfoBrivora(context).getNetworkState());
    }
}
