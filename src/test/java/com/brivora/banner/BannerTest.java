/*
 * Robolectric tests of the banner ad path built on ServedAdCase, where served runs a campaign from
 * a local ad server in an activity. They check that banner campaigns load their image, send the
 * impression pixel and hide the house ad; that tracking URLs parse cleanly; that a refresh
 * replaces the ad view; that a tap opens the landing page; that entry animations end by starting
 * the refresh timer; and how the in-app landing and the info page behave. Views are reached by
 * fixed ids: 2 is the banner's tap target and 1 the info page's close button.
 */
package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends ServedAdCase {

    @Test
    public void bannerAndMbannerShowWithTheirImpressionPixel() throws Exception {
        // Each campaign gets a new served ad, and its server is stopped at the end of the pass so
        // the next campaign starts clean.
        for (String campaign : new String[] {"banner", "mbanner"}) {
            served = new ServedAd(campaign, "BANNER");
            BrivoraViewInterna ad = served.ad();
            // The banner HTML is loaded as data, so the image path is looked for inside the last
            // loaded data.
            assertTrue(shadowOf(Views.first(ad, WebView.class)).getLastLoadData().data.contains("/" + campaign + ".png"));
            assertTrue(campaign, served.requested("/pixel?ad=" + campaign, 1));
            // The first TextView on screen is the house ad, which must be GONE once the banner
            // shows.
            assertEquals(View.GONE, Views.first(served.screen, android.widget.TextView.class).getVisibility());
            served.server.stop();
        }
    }

    @Test
    public void parsedTrackingFieldsLeaveOutTheFeedsLineBreaks() throws Exception {
        served = new ServedAd("banner", "BANNER");
        // Parses the campaign feed directly; the pixel must equal the exact URL, with none of the
        // feed's line breaks.
        AdInfo ad = new RssParserSax(served.server.getAddress() + "/campaigns/givemecatandv2.php?id=1").parse();
        assertEquals(served.server.getAddress() + "/pixel?ad=banner", ad.getPixel());
    }

    @Test
    public void refreshAsksForANewAd() throws Exception {
        served = new ServedAd("banner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        // Firing the refresh callback directly must cause a second campaign request and a new ad
        // view, and the old view must be detached.
        ad.banner.bn.didTimeRefreshOut();
        assertTrue(served.requested("/campaigns/givemecatandv2.php", 2));
        assertTrue(Host.until(() -> Views.first(served.screen, BrivoraViewInterna.class) != ad));
        assertNull(ad.getParent());
    }

    @Test
    public void tapPingsTheClickAndOpensTheLandingPage() throws Exception {
        served = new ServedAd("banner", "BANNER");
        // The landing opens through the ad activity with type web and the click URL as its
        // address, after the click URL is requested once.
        served.ad().findViewById(2).performClick();
        Intent landing = served.started();
        assertEquals(BrivoraActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("web", landing.getStringExtra("tipo"));
        assertEquals(served.server.getAddress() + "/click?ad=banner", landing.getStringExtra("direccion"));
        assertTrue(served.requested("/click?ad=banner", 1));
    }

    @Test
    public void entryAnimationPickedAtRandomOrWithAudioEnds() throws Exception {
        served = new ServedAd("banner", "BANNER");
        // An entry with no valid number is picked at random: every pick must end and start the refresh.
        List<Banner> banners = new ArrayList<Banner>();
        // Forty banners alternate between an empty and a non-numeric entry, both of which fall to
        // the random pick, so many animations are tried; the layout is null.
        for (int i = 0; i < 40; i++) {
            Banner banner = new Banner(served.activity, new Handler(), null);
            banner.animate(i % 2 == 0 ? "" : "x", banner.viewDevuelta, banner);
            banners.add(banner);
        }
        // A set refresh timer marks that the animation ended; limpio then tears each banner down.
        assertTrue(Host.until(() -> banners.stream().allMatch(b -> b.timerRefrescoBanner != null)));
        for (Banner banner : banners) banner.limpio();

        // The audio entry plays its audio, and goes on without one.
        String audio = served.server.getAddress() + "/audio.mp3";
        // Registers the audio URL with ShadowMediaPlayer with a 5000 ms duration and no
        // preparation delay, so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(served.activity, Uri.parse(audio)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Banner withAudio = new Banner(served.activity, new Handler(), null);
        withAudio.setAudio(audio);
        withAudio.animate("6", withAudio.viewDevuelta, withAudio);
        assertTrue(Host.until(() -> withAudio.mpl.isPlaying()));
        withAudio.limpio();
        Banner withoutAudio = new Banner(served.activity, new Handler(), null);
        // Without setAudio, entry 6 must start the refresh timer at once.
        withoutAudio.animate("6", withoutAudio.viewDevuelta, withoutAudio);
        assertNotNull(withoutAudio.timerRefrescoBanner);
        withoutAudio.limpio();
    }

    @Test
    public void inAppLandingGrantsNoLocationAndSurvivesADownloadNoAppOpens() throws Exception {
        served = new ServedAd("banner", "BANNER");
        BrivoraViewInterna ad = served.ad();
        Banner banner = (Banner) ad.banner;
        // The in-app landing opens inside the ad's parent layout, so the test hands it that
        // layout.
        banner.setInAppAd(true);
        banner.layout = (RelativeLayout) ad.getParent();
        ad.findViewById(2).performClick();
        // Waits until the landing WebView exists and has a chrome client.
        assertTrue(Host.until(() -> banner.mWebView != null && shadowOf(banner.mWebView).getWebChromeClient() != null));

        boolean[] granted = {true};
        // The geolocation prompt must be answered with allow set to false.
        shadowOf(banner.mWebView).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                served.server.getAddress(), (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);

        // checkActivities(true) makes starting an activity that nothing handles throw, as on a
        // device. A zip download with no app to open it must leave the WebView attached.
        shadowOf(served.activity.getApplication()).checkActivities(true);
        shadowOf(banner.mWebView).getDownloadListener().onDownloadStart(
                served.server.getAddress() + "/catalogo.zip", "", "attachment", "application/zip", 100);
        assertNotNull(banner.mWebView.getParent());
    }

    /**
     * Returns the WebView whose last loaded URL is the server's info page, or null.
     */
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
        // Back closes an open info page and returns true; the next back finds nothing and returns
        // false.
        assertTrue(brivoraAd.onBackPress());
        assertTrue(Host.until(() -> !infoPageOpen()));
        assertFalse(brivoraAd.onBackPress());

        icon.performClick();
        assertTrue(Host.until(this::infoPageOpen));
        // Closing with the page's own button must also leave back with nothing to close, and the
        // ad must stay attached.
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
        // With activity checks on and no dialer, a tel link must close the page rather than fail.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:900123456");
        assertFalse(infoPageOpen());
    }
}
