package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends ServedAdCase {

    @Test
    public void bannerAndMbannerShowWithTheirImpressionPixel() throws Exception {
        for (String campaign : new String[] {"banner", "mbanner"}) {
            served = new ServedAd(campaign, "BANNER");
            BrivoraViewInterna ad = served.ad();
            assertTrue(shadowOf(Views.first(ad, WebView.class)).getLastLoadData().data.contains("/" + campaign + ".png"));
            assertTrue(campaign, served.requested("/pixel?ad=" + campaign, 1));
            assertEquals(View.GONE, Views.first(served.screen, android.widget.TextView.class).getVisibility());
            served.server.stop();
        }
    }

    @Test
    public void parsedTrackingFieldsLeaveOutTheFeedsLineBreaks() throws Exception {
        served = new ServedAd("banner", "BANNER");
        AdInfo ad = new RssParserSax(served.server.getAddress() + "/campaigns/givemecatandv2.php?id=1").parse();
        assertEquals(served.server.getAddress() + "/pixel?ad=banner", ad.getPixel());
    }

    @Test
    public void refreshAsksForANewAd() throws Exception {
        served = new ServedAd("banner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        ad.banner.bn.didTimeRefreshOut();
        assertTrue(served.requested("/campaigns/givemecatandv2.php", 2));
        assertTrue(Host.until(() -> Views.first(served.screen, BrivoraViewInterna.class) != ad));
        assertNull(ad.getParent());
    }

    @Test
    public void tapPingsTheClickAndOpensTheLandingPage() throws Exception {
        served = new ServedAd("banner", "BANNER");
        served.ad().findViewById(2).performClick();
        Intent landing = served.started();
        assertEquals(BrivoraActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("web", landing.getStringExtra("tipo"));
        assertEquals(served.server.getAddress() + "/click?ad=banner", landing.getStringExtra("direccion"));
        assertTrue(served.requested("/click?ad=banner", 1));
    }

    private WebView infoPage() {
        for (WebView web : Views.all(served.screen, WebView.class)) {
            if ((served.server.getAddress() + "/info.html").equals(shadowOf(web).getLastLoadedUrl())) return web;
        }
        return null;
    }

    private boolean infoPageOpen() {
        return infoPage() != null;
    }

    @Test
    public void infoIconOpensTheInfoPageThatBackOrItsCloseButtonCloses() throws Exception {
        served = new ServedAd("banner", "BANNER");
        View icon = Views.first(served.ad(), android.widget.TextView.class);
        BrivoraAd brivoraAd = served.brivoraAd();
        icon.performClick();
        assertTrue(Host.until(this::infoPageOpen));
        assertTrue(brivoraAd.onBackPress());
        assertTrue(Host.until(() -> !infoPageOpen()));
        assertFalse(brivoraAd.onBackPress());

        icon.performClick();
        assertTrue(Host.until(this::infoPageOpen));
        served.screen.findViewById(1).performClick();
        assertTrue(Host.until(() -> !infoPageOpen()));
        assertFalse(brivoraAd.onBackPress());
        assertNotNull(served.ad().getParent());
    }

    @Test
    public void phoneLinkOnTheInfoPageWithNoDialerOnlyClosesThePage() throws Exception {
        served = new ServedAd("banner", "BANNER");
        Views.first(served.ad(), android.widget.TextView.class).performClick();
        assertTrue(Host.until(this::infoPageOpen));
        shadowOf(served.activity.getApplication()).checkActivities(true);
        WebView page = infoPage();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:900123456");
        assertFalse(infoPageOpen());
    }
}
