/*
 * Robolectric tests of the curl banner. The ad starts hidden, with a corner at id 3. Tapping the
 * corner reveals the ad and adds a cover button at id 4, which hides it again and is removed. Back
 * covers the revealed ad the same way. A tap on the revealed ad at id 2 opens the landing page
 * with the click URL.
 */
package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurlBannerTest extends ServedAdCase {

    @Test
    public void cornerUncoversTheAdAndCloseOrBackCoversIt() throws Exception {
        served = new ServedAd("curlbanner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        assertTrue(served.requested("/pixel?ad=curlbanner", 1));
        View corner = ad.findViewById(3);
        // The test takes the ad view's first child as the hidden ad layer.
        View uncovered = ad.getChildAt(0);
        assertEquals(View.INVISIBLE, uncovered.getVisibility());

        corner.performClick();
        assertEquals(View.VISIBLE, uncovered.getVisibility());
        ad.findViewById(4).performClick();
        assertEquals(View.INVISIBLE, uncovered.getVisibility());
        assertEquals(View.VISIBLE, corner.getVisibility());
        // Covering removes the cover button, so a later uncover must create it again.
        assertNull(ad.findViewById(4));

        corner.performClick();
        BrivoraAd brivoraAd = served.brivoraAd();
        // Back covers the revealed ad and returns true; once it is covered, back returns false.
        assertTrue(brivoraAd.onBackPress());
        assertEquals(View.INVISIBLE, uncovered.getVisibility());
        assertFalse(brivoraAd.onBackPress());
    }

    @Test
    public void tapOnTheUncoveredAdOpensTheLandingPage() throws Exception {
        served = new ServedAd("curlbanner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        // The corner must be tapped first so that the tap target at id 2 is visible when it is
        // clicked.
        ad.findViewById(3).performClick();
        ad.findViewById(2).performClick();
        assertEquals(served.server.getAddress() + "/click?ad=curlbanner", served.started().getStringExtra("direccion"));
    }
}
