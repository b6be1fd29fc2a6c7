/*
 * Checks the overlay banner's movement, its size while moving and its timed exit. shownImage reads
 * the HTML last loaded into the ad's first child WebView and cuts out the image path, so the tests
 * can follow which image is shown as the ad moves.
 */
package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest extends ServedAdCase {

    private static String shownImage(BrivoraViewInterna ad) {
        String page = shadowOf((WebView) ad.getChildAt(0)).getLastLoadData().data;
        // Both indexOf calls take the first match, so the cut runs from the first /overlay to the
        // first .png.
        return page.substring(page.indexOf("/overlay"), page.indexOf(".png"));
    }

    @Test
    public void movesAndShowsTheCollisionImageAtAnEdge() throws Exception {
        served = new ServedAd("overlaybanner", "INTERSTITIAL");
        BrivoraViewInterna ad = served.ad();
        assertTrue(served.requested("/pixel?ad=overlaybanner", 1));
        // The test waits for the ad to leave the top-left corner, then for an edge image (_right
        // or _down), then for the plain image again.
        assertTrue(Host.until(() -> ad.getLeft() > 10 && ad.getTop() > 10));
        assertTrue(Host.until(() -> shownImage(ad).equals("/overlay_right") || shownImage(ad).equals("/overlay_down")));
        assertTrue(Host.until(() -> shownImage(ad).equals("/overlay")));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void keepsItsSizeWhileFollowingTheEdges() throws Exception {
        served = new ServedAd("overlayedges", "INTERSTITIAL");
        BrivoraViewInterna ad = served.ad();
        assertTrue(Host.until(() -> ad.getLeft() > 10));
        // Under xhdpi the width must stay 200 pixels once the ad has moved.
        assertEquals(200, ad.getLayoutParams().width);
    }

    @Test
    public void leavesTheScreenAfterItsTime() throws Exception {
        served = new ServedAd("overlaybanner", "INTERSTITIAL");
        BrivoraViewInterna ad = served.ad();
        ((OverlayBanner) ad.banner).setTiempoSalida(200);
        assertTrue(Host.until(() -> ad.getParent() == null));
    }
}
