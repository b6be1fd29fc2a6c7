/*
 * Robolectric tests of OnlineContentCache.getImage against a local ad server that is started
 * before and stopped after each test. getImage first returns a LinearLayout holding a ProgressBar,
 * and an ImageView replaces it when the download ends. The image comes back at the width asked
 * for. A second request for the same URL is served from the cache with no new server request. A
 * body that is not an image must still end the wait.
 */
package com.alvetra.caponate.util.onlineContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import adserver.BrivoraAdServer;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineContentCacheTest {

    private BrivoraAdServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test keeps one test's request counts out of the next.
        server = Host.startAdServer("banner", "banner");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Assumes the view is an ImageView showing a BitmapDrawable.
     */
    private static Bitmap bitmap(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void downloadsScalesAndThenServesFromTheCache() {
        String url = server.getAddress() + "/banner.png";
        final View first = OnlineContentCache.getInstance().getImage(url, 160, RuntimeEnvironment.getApplication());
        assertTrue(((LinearLayout) first).getChildAt(0) instanceof ProgressBar);
        assertTrue(Host.until(() -> ((LinearLayout) first).getChildAt(0) instanceof ImageView));
        Bitmap downloaded = bitmap(((LinearLayout) first).getChildAt(0));
        // 160 is the width passed to getImage; the test expects a height of 25 alongside it.
        assertEquals(160, downloaded.getWidth());
        assertEquals(25, downloaded.getHeight());

        // The count is taken after the first download, so the cached call can be checked to add no
        // request.
        int downloads = server.requestsTo("/banner.png").size();
        // On a cache hit the result is the ImageView itself rather than a holder, so it is read
        // directly with bitmap().
        View second = OnlineContentCache.getInstance().getImage(url, 160, RuntimeEnvironment.getApplication());
        assertEquals(160, bitmap(second).getWidth());
        // The cached bitmap handed to the first view must still be usable for the second.
        assertFalse(bitmap(second).isRecycled());
        assertEquals(downloads, server.requestsTo("/banner.png").size());
    }

    @Test
    public void aBodyThatIsNoImageEndsTheDownload() {
        String url = server.getAddress() + "/landing.html";
        final View holder = OnlineContentCache.getInstance().getImage(url, 160, RuntimeEnvironment.getApplication());
        // Only requires the ProgressBar to go away; what replaces it is not checked.
        assertTrue(Host.until(() -> !(((LinearLayout) holder).getChildAt(0) instanceof ProgressBar)));
    }
}
