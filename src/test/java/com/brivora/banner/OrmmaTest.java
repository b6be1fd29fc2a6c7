/*
 * Exercises ORMMA ads served through ServedAd: the banner's JavaScript bridge, how its WebView
 * handles links and location prompts, and the interstitial placed in an app layout or opened in
 * BrivoraActivity. The bridge test calls the WebAppInterface registered on the WebView as
 * BrivoraORMMAInterface, as page script would. It then waits for the view to change and reads the
 * WebView's last loaded URL for the state sent back to the page. Link and permission checks call
 * the WebViewClient and WebChromeClient taken from the WebView's shadow.
 */
package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import host.Host;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class OrmmaTest extends ServedAdCase {

    @Test
    public void bannerBridgeHidesShowsExpandsClosesAndOpens() throws Exception {
        served = new ServedAd("ormmabanner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        ShadowWebView web = shadowOf(Views.first(ad, WebView.class));
        ORMMABanner.WebAppInterface bridge = (ORMMABanner.WebAppInterface) web.getJavascriptInterface("BrivoraORMMAInterface");
        float density = ad.getResources().getDisplayMetrics().density;
        // The pixel request and the ad becoming visible are both awaited before the bridge is
        // used.
        assertTrue(served.requested("/pixel?ad=ormmabanner", 1));
        assertTrue(Host.until(() -> ad.getVisibility() == View.VISIBLE));

        // hide and show change the view's visibility, and the last loaded URL must then carry
        // state: 'hidden' or state: 'default'.
        bridge.hide();
        assertTrue(Host.until(() -> ad.getVisibility() == View.INVISIBLE));
        assertTrue(web.getLastLoadedUrl().contains("state: 'hidden'"));
        bridge.show();
        assertTrue(Host.until(() -> ad.getVisibility() == View.VISIBLE));
        assertTrue(web.getLastLoadedUrl().contains("state: 'default'"));

        // Expanding to 320 by 250 with "null" as the address resizes the ad in place, to 500
        // pixels high at density 2.0. close brings it back to 50 dp, which is 100 pixels at that
        // density.
        bridge.expand("320", "250", "null");
        assertTrue(Host.until(() -> ad.getLayoutParams().height == (int) (250 * density)));
        assertTrue(web.getLastLoadedUrl().contains("state: 'expanded'"));
        bridge.close();
        assertTrue(Host.until(() -> ad.getLayoutParams().height == (int) (50 * density)));

        String page = served.server.getAddress() + "/click?ad=ormma";
        // Expanding with a real address instead opens that address as a web landing in a new
        // activity.
        bridge.expand("320", "250", page);
        Intent landing = served.started();
        assertEquals("web", landing.getStringExtra("tipo"));
        assertEquals(page, landing.getStringExtra("direccion"));
    }

    @Test
    public void pageLinksOpenOutsideTheBridgeWebViewAndLocationIsNotGranted() throws Exception {
        served = new ServedAd("ormmabanner", "BANNER");
        WebView webView = Views.first(served.ad(), WebView.class);
        ShadowWebView web = shadowOf(webView);

        // The flag starts true, so the test passes only if the callback is actually called with
        // false.
        boolean[] granted = {true};
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt(served.server.getAddress(), (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);

        String page = served.server.getAddress() + "/landing.html";
        // A navigation in the banner's WebView must start a web landing with that address, and the
        // address must not be loaded into the WebView itself.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, page);
        Intent landing = served.started();
        assertEquals("web", landing.getStringExtra("tipo"));
        assertEquals(page, landing.getStringExtra("direccion"));
        assertNotEquals(page, web.getLastLoadedUrl());
    }

    @Test
    public void inAppInterstitialFillsItsLayout() throws Exception {
        served = new ServedAd("ormmainterstitial", "INTERSTITIAL");
        RelativeLayout full = new RelativeLayout(served.activity);
        full.setId(4242); // an id that no view of the app or the SDK has
        served.activity.addContentView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View[] received = new View[1];
        BrivoraAd inApp = new BrivoraAd(served.activity, new AdNotification() {
            public void didReceiveAd(View v) { received[0] = v; }
            public void didResizeAd(int w, int h) {}
            public void didFailToReceiveAd() {}
        }, new Handler(), BrivoraAd.INTERSTITIAL, "amobincube/splash");
        // With the layout id set, the interstitial requested through BrivoraAd must arrive as a
        // view sized MATCH_PARENT in both directions.
        inApp.setFullScreenRelativeLayoutId(full.getId());
        inApp.requestAd();
        assertTrue(Host.until(() -> received[0] != null));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, received[0].getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, received[0].getLayoutParams().height);
    }

    @Test
    public void interstitialHtmlIsLoadedByBrivoraActivity() throws Exception {
        served = new ServedAd("ormmainterstitial", "INTERSTITIAL");
        Intent intent = served.started();
        assertEquals("ormmainterstitial", intent.getStringExtra("tipo"));
        BrivoraActivity activity = Robolectric.buildActivity(BrivoraActivity.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The HTML is loaded as data rather than by URL, so getLastLoadData is polled. The page
        // must contain the campaign text and the click address with the server's address filled
        // in, and no src='http: reference.
        assertTrue(Host.until(() -> shadowOf(Views.first(screen, WebView.class)).getLastLoadData() != null));
        String html = shadowOf(Views.first(screen, WebView.class)).getLastLoadData().data;
        assertTrue(html.contains("ORMMA interstitial"));
        assertFalse(html.contains("src='http:"));
        assertTrue(html.contains(served.server.getAddress() + "/click?ad=ormmainterstitial"));

        WebView web = Views.first(screen, WebView.class);
        boolean[] allowed = {true};
        // The location prompt is also answered with false for an origin other than the server's.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://ads.example", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);

        // Another page opens as a landing, away from the WebView that carries the bridge.
        String page = served.server.getAddress() + "/landing.html";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page);
        Intent landing = served.started();
        assertEquals("web", landing.getStringExtra("tipo"));
        assertEquals(page, landing.getStringExtra("direccion"));
    }
}
