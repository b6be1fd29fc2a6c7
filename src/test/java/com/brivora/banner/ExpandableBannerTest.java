/*
 * Serves expandable banner campaigns through ServedAd and checks how their views react to clicks,
 * touches and links. Most tests wait for the ad view with ad(), click views by id or call the
 * WebView's client directly, then check margins, visibility, layout sizes or the banner's expand
 * and error flags. Two tests instead request a banner through BrivoraAd as a host app does, so
 * sizes are read from the view handed to the AdNotification callback. ServedAdCase stops the
 * server after each test.
 */
package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Consumer;

import host.Host;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class ExpandableBannerTest extends ServedAdCase {

    /** Top margin of the strip that holds the banner's own image. */
    private static int bannerStripMargin(BrivoraViewInterna ad) {
        // Views.all lists the WebViews depth first and the strip is the parent of the last one.
        // Its layout params must be MarginLayoutParams or the cast throws.
        List<WebView> webs = Views.all(ad, WebView.class);
        View strip = (View) webs.get(webs.size() - 1).getParent();
        return ((ViewGroup.MarginLayoutParams) strip.getLayoutParams()).topMargin;
    }

    /**
     * Clicking the view with id 101 must move the strip to a 200 dp top margin, and clicking it
     * again must bring the margin back to 0.
     */
    private void arrowsExpandAndCollapse(String campaign) throws Exception {
        served = new ServedAd(campaign, "BANNER");
        BrivoraViewInterna ad = served.ad();
        // The dp value is turned into pixels and cast down to an int. Density 2.0 gives 400 and
        // density 1.5 gives 300.
        int expanded = (int) (200 * ad.getResources().getDisplayMetrics().density);
        assertEquals(0, bannerStripMargin(ad));
        ad.findViewById(101).performClick();
        assertEquals(expanded, bannerStripMargin(ad));
        ad.findViewById(101).performClick();
        assertEquals(0, bannerStripMargin(ad));
    }

    @Test
    public void ebannerArrowsExpandAndCollapse() throws Exception {
        arrowsExpandAndCollapse("ebanner");
    }

    @Test
    public void vebannerArrowsExpandAndCollapse() throws Exception {
        arrowsExpandAndCollapse("vebanner");
    }

    @Test
    public void e5bannerTapExpandsAndCloseCollapses() throws Exception {
        served = new ServedAd("e5banner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        // Clicking the view with id 2 must hide it and mark the banner expanded. Clicking the view
        // with id 1 must then remove that view from the tree, not just hide it, show the id-2 view
        // again and clear the expanded flag.
        View cover = ad.findViewById(2);
        cover.performClick();
        assertEquals(View.INVISIBLE, cover.getVisibility());
        assertTrue(ad.banner.isExpand());
        ad.findViewById(1).performClick();
        assertNull(ad.findViewById(1));
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertTrue(!ad.banner.isExpand());
    }

    /** A banner asked for through the SDK itself, as a host app does, handing each ad received. */
    private BrivoraAd sdkBanner(Consumer<View> received) {
        // The resize and failure callbacks do nothing, so a failed request shows only as a
        // Host.until timeout in the caller.
        return new BrivoraAd(served.activity, new AdNotification() {
            public void didReceiveAd(View v) { received.accept(v); }
            public void didResizeAd(int w, int h) {}
            public void didFailToReceiveAd() {}
        }, new Handler(), BrivoraAd.BANNER, "amobincube/home");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void ebannerAndVebannerOutOfTheAppAreSizedInDp() throws Exception {
        // Each campaign gets its own server. It is stopped at the end of the iteration, before the
        // next ServedAd starts.
        for (String campaign : new String[] {"ebanner", "vebanner"}) {
            served = new ServedAd(campaign, "BANNER");
            // A one-element array lets the lambda store the view, because a captured local must be
            // effectively final.
            View[] received = new View[1];
            sdkBanner(v -> received[0] = v).requestAd();
            assertTrue(Host.until(() -> received[0] != null));
            // Under xhdpi (density 2.0), 640 by 100 pixels is 320 by 50 dp. The campaign name is
            // the assertion message, so a failure names the campaign.
            assertEquals(campaign, 640, received[0].getLayoutParams().width);
            assertEquals(campaign, 100, received[0].getLayoutParams().height);
            served.server.stop();
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void e5bannerInAppGrowsToItsLayoutAndStopsGrowingWhenClosed() throws Exception {
        served = new ServedAd("e5banner", "BANNER");
        RelativeLayout full = new RelativeLayout(served.activity);
        full.setId(4242); // an id that no view of the app or the SDK has
        // The layout fills the content view, so an ad sized MATCH_PARENT inside it takes the whole
        // screen.
        served.activity.addContentView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // full::addView puts each received ad straight into the layout, which is why the ad is
        // then searched for under full.
        BrivoraAd inApp = sdkBanner(full::addView);
        inApp.setFullScreenRelativeLayoutId(full.getId());
        inApp.setPosition(BrivoraAd.BOTTOM, -1);
        inApp.requestAd();
        assertTrue(Host.until(() -> full.findViewById(2) != null));
        // The ad's own view is taken as the parent of the id-2 view.
        View ad = (View) full.findViewById(2).getParent();
        ad.findViewById(2).performClick();
        // The ad reaches MATCH_PARENT over time after the expand click, hence the wait.
        assertTrue(Host.until(() -> ad.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT));

        // The test closes, records the collapsed height, then expands and closes again at once.
        // After 200 ms the height must still be the collapsed one, so growth begun by the second
        // expand must not go on after its close.
        ad.findViewById(1).performClick();
        int collapsed = ad.getLayoutParams().height;
        ad.findViewById(2).performClick();
        ad.findViewById(1).performClick();
        Host.pass(200);
        assertEquals(collapsed, ad.getLayoutParams().height);
    }

    @Test
    public void e5bannerFollowsALinkInsideItselfWhenExpanded() throws Exception {
        served = new ServedAd("e5banner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        // The banner is expanded first. The link is then offered to the WebViewClient as a
        // navigation would be, and it must end up loaded in the same WebView with no error flag
        // and the banner still expanded.
        ad.findViewById(2).performClick();
        WebView web = Views.first(ad, WebView.class);
        String link = served.server.getAddress() + "/landing.html";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Host.pass(200);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertFalse(ad.banner.error);
        assertTrue(ad.banner.isExpand());
    }

    @Test
    public void celtrabannerTouchGivesACloseButtonThatRemovesTheAd() throws Exception {
        served = new ServedAd("celtrabanner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        long now = SystemClock.uptimeMillis();
        // A synthetic ACTION_DOWN at (10, 10), with down time and event time both set to now, acts
        // as a touch on the WebView. The view with id 1 that appears afterwards must detach the
        // whole ad when clicked.
        Views.first(ad, WebView.class).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(Host.until(() -> ad.findViewById(1) != null));
        ad.findViewById(1).performClick();
        assertNull(ad.getParent());
    }

    @Test
    public void celtrabannerPhoneLinkWithNoDialerKeepsTheAd() throws Exception {
        served = new ServedAd("celtrabanner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        // checkActivities(true) makes starting an activity throw when nothing resolves the intent,
        // as on a device with no dialer. The tel: link must still leave the error flag false.
        shadowOf(served.activity.getApplication()).checkActivities(true);
        WebView web = Views.first(ad, WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:900123456");
        assertFalse(ad.banner.error);
    }
}
