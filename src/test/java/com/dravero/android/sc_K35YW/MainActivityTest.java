/*
 * Launches MainActivity through Host with each ad network and format, and checks whether the
 * network's ad takes the place of the house ad text. The static AdManager.InterstitialShowed flag
 * is reset before each test, because it carries over between launches. Once the flag is set, no
 * further interstitial is shown.
 */
package com.dravero.android.sc_K35YW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvetra.caponate.ad.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each pair holds the name passed to Host.launch and the prefix the network's banner text
     * starts with.
     */
    private static final String[][] NETWORKS = {
            {"ADFONIC", "Adfonic"}, {"INMOBI", "InMobi"}, {"INNERACTIVE", "Inneractive"}, {"MDOTM", "MdotM"}, {"SMAATO", "Smaato"}};

    @Before
    public void noInterstitialYet() {
        AdManager.InterstitialShowed = false;
    }

    /**
     * A depth-first search that returns the first TextView whose text starts with the prefix, or
     * null.
     */
    private static TextView textStarting(View root, String start) {
        for (TextView text : Views.all(root, TextView.class)) {
            if (text.getText().toString().startsWith(start)) return text;
        }
        return null;
    }

    @Test
    public void networkBannerTakesTheSlotFromTheHouseAd() {
        for (String[] network : NETWORKS) {
            View screen = Host.launch(network[0], "BANNER", "12 34").getWindow().getDecorView();
            // The 50 ms pause lets the network's ad arrive before the house ad is checked for
            // GONE.
            Host.pass(50);
            assertNotNull(network[0], textStarting(screen, network[1] + " ad"));
            assertEquals(network[0], View.GONE, textStarting(screen, "Dravero").getVisibility());
        }
    }

    @Test
    public void withoutFillTheHouseAdStays() {
        // With an empty third argument, no network ad appears and the house ad stays visible.
        View screen = Host.launch("INMOBI", "BANNER", "").getWindow().getDecorView();
        Host.pass(50);
        assertNull(textStarting(screen, "InMobi ad"));
        assertEquals(View.VISIBLE, textStarting(screen, "Dravero").getVisibility());
    }

    @Test
    public void networkInterstitialShowsOverTheActivityAndCloses() {
        // BELEADER, which is not in NETWORKS, is the only network allowed to leave
        // InterstitialShowed false. Every network must show a close Button that removes itself
        // when clicked.
        for (String network : new String[] {"ADFONIC", "BELEADER", "INMOBI", "INNERACTIVE", "MDOTM", "SMAATO"}) {
            AdManager.InterstitialShowed = false;
            View screen = Host.launch(network, "INTERSTITIAL", "12 34").getWindow().getDecorView();
            Host.pass(50);
            Button close = Views.first(screen, Button.class);
            assertNotNull(network, close);
            assertTrue(network, network.equals("BELEADER") || AdManager.InterstitialShowed);
            close.performClick();
            assertNull(network, Views.first(screen, Button.class));
        }
    }

    @Test
    public void anInterstitialIsShownOnce() {
        // With the flag already set, no close button appears and the house ad stays visible.
        AdManager.InterstitialShowed = true;
        View screen = Host.launch("INMOBI", "INTERSTITIAL", "12").getWindow().getDecorView();
        Host.pass(50);
        assertNull(Views.first(screen, Button.class));
        assertEquals(View.VISIBLE, textStarting(screen, "Dravero").getVisibility());
    }
}
