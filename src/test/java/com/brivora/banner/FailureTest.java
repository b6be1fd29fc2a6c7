/*
 * Checks what the app does when the ad server answers with an error, and when a served ad is
 * stopped and then reloaded.
 */
package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alvetra.caponate.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class FailureTest extends ServedAdCase {

    @Test
    public void errorRetriesTheInterstitialOnceAsABannerThenStops() throws Exception {
        // With a null campaign, every ad request gets the error format. The interstitial is asked
        // for once and then once as a banner. After a further second there must be exactly two
        // requests, no interstitial counted as shown, and the first TextView still visible.
        served = new ServedAd(null, "INTERSTITIAL");
        assertTrue(served.requested("/campaigns/giveme4intersticial.php", 1));
        assertTrue(served.requested("/campaigns/givemecatandv2.php", 1));
        Host.pass(1000);
        assertEquals(2, served.server.requests.size());
        assertFalse(AdManager.InterstitialShowed);
        assertEquals(View.VISIBLE, Views.first(served.screen, TextView.class).getVisibility());
    }

    @Test
    public void stopAllRemovesTheAdAndReloadAsksAgain() throws Exception {
        served = new ServedAd("banner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        BrivoraAd brivoraAd = served.brivoraAd();
        // stopAll must detach the ad view. reload must send a second banner request and put a new
        // ad view on the screen.
        brivoraAd.stopAll();
        assertNull(ad.getParent());
        brivoraAd.reload();
        assertTrue(served.requested("/campaigns/givemecatandv2.php", 2));
        assertTrue(Host.until(() -> Views.first(served.screen, BrivoraViewInterna.class) != null));
    }
}
