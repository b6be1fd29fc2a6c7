package com.brivora.banner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alvetra.caponate.ad.AdManager;
import com.dravero.android.sc_K35YW.MainActivity;

import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;

import adserver.BrivoraAdServer;
import host.Host;
import host.Views;

/** The start launched with the Brivora provider against the ad-server stand-in, for the tests. */
class ServedAd {

    final BrivoraAdServer server;
    final MainActivity activity;
    final View screen;

    ServedAd(String campaign, String format) throws IOException {
        // The same campaign answers both the banner and the interstitial request.
        server = Host.startAdServer(campaign, campaign);
        // The flag is static, so it is reset to keep an earlier test's show from carrying over.
        AdManager.InterstitialShowed = false;
        activity = Host.launch("BRIVORA", format, "1");
        screen = activity.getWindow().getDecorView();
    }

    /** The ad view, once it has arrived. */
    BrivoraViewInterna ad() {
        assertTrue(Host.until(() -> Views.first(screen, BrivoraViewInterna.class) != null));
        return Views.first(screen, BrivoraViewInterna.class);
    }

    BrivoraAd brivoraAd() {
        // The banner's bn is taken to be the BrivoraAd that requested it.
        return (BrivoraAd) ad().banner.bn;
    }

    /** The next activity the app started, once it has. */
    Intent started() {
        ShadowApplication app = shadowOf(activity.getApplication());
        assertTrue(Host.until(() -> app.peekNextStartedActivity() != null));
        return app.getNextStartedActivity();
    }

    boolean requested(String path, int times) {
        // The count must reach exactly this number; more requests than expected also fail.
        return Host.until(() -> server.requestsTo(path).size() == times);
    }
}
