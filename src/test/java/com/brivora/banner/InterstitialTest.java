/*
 * Covers the interstitial formats and the landing activity. The served tests wait for the intent
 * the app starts through ServedAd.started and check its extras. For the image format, the test
 * builds BrivoraActivity from that intent and closes it, and the VAST test also parses the served
 * XML with RssParserVast. The last two tests build a web-type intent for BrivoraActivity by hand:
 * a store address is sent out to another activity, while a server address loads in the activity's
 * own WebView.
 */
package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.alvetra.caponate.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends ServedAdCase {

    @Test
    public void imageOpensBrivoraActivityThatClosesOnItsButton() throws Exception {
        served = new ServedAd("image", "INTERSTITIAL");
        Intent intent = served.started();
        assertEquals("imagen", intent.getStringExtra("tipo"));
        // The image travels in the intent as Base64 text. Decoding it back to a bitmap checks its
        // 320 by 480 size, and the pixel path must have been requested exactly once.
        byte[] jpeg = Base64.decode(intent.getStringExtra("imagen"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(320, image.getWidth());
        assertEquals(480, image.getHeight());
        assertTrue(served.requested("/pixel?ad=image", 1));
        assertTrue(AdManager.InterstitialShowed);

        BrivoraActivity activity = Robolectric.buildActivity(BrivoraActivity.class, intent).setup().get();
        // Clicking the view with id 0 must finish the activity, and Host.until waits for that.
        activity.findViewById(0).performClick();
        assertTrue(Host.until(activity::isFinishing));
    }

    @Test
    public void videoOpensBrivoraActivityWithTheMedia() throws Exception {
        served = new ServedAd("video", "INTERSTITIAL");
        Intent intent = served.started();
        assertEquals("video", intent.getStringExtra("tipo"));
        assertEquals(served.server.getAddress() + "/video.mp4", intent.getStringExtra("video"));
    }

    @Test
    public void vastIsReadForItsMediaClickAndTracking() throws Exception {
        served = new ServedAd("vast", "INTERSTITIAL");
        Intent intent = served.started();
        String server = served.server.getAddress();
        assertEquals("video", intent.getStringExtra("tipo"));
        assertEquals(server + "/video.mp4", intent.getStringExtra("video"));
        assertEquals(server + "/click?ad=vast", intent.getStringExtra("direccion"));

        // Parsing the same file directly shows what the parser keeps. trackingEvents and
        // tipoTrackingEvents are parallel lists of equal size, so an event's address sits at the
        // index of its type name.
        AdInfoVast vast = new RssParserVast(server + "/vast.xml").parse();
        assertEquals(server + "/pixel?vast=impression", vast.impressions.get(0));
        assertEquals(vast.trackingEvents.size(), vast.tipoTrackingEvents.size());
        assertEquals(server + "/pixel?vast=midpoint", vast.trackingEvents.get(vast.tipoTrackingEvents.indexOf("midpoint")));
        assertEquals(server + "/pixel?vast=pause", vast.trackingEvents.get(vast.tipoTrackingEvents.indexOf("pause")));
        // The duration comes back as hours:minutes:seconds text, and the media type list holds the
        // MIME type.
        assertEquals("00:00:05", vast.getVideoDuration());
        assertEquals("video/mp4", vast.tipoMediaFiles.get(0));
    }

    @Test
    public void storeLinkOfTheLandingPageGoesOut() throws Exception {
        // A banner is served only to reach a BrivoraAd, whose getStringCerrar value fills both the
        // cerrar and fondo extras.
        served = new ServedAd("banner", "BANNER");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrivoraActivity.class);
        intent.putExtra("tipo", "web");
        intent.putExtra("cerrar", served.brivoraAd().getStringCerrar());
        intent.putExtra("fondo", served.brivoraAd().getStringCerrar());
        intent.putExtra("direccion", "market://details?id=com.dravero.android.sc_K35YW");
        BrivoraActivity activity = Robolectric.buildActivity(BrivoraActivity.class, intent).setup().get();
        // A market: address must leave as an ACTION_VIEW intent carrying the same URI, and the
        // activity must finish itself.
        assertTrue(Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("market://details?id=com.dravero.android.sc_K35YW"), out.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landingPageIsLoadedInBrivoraActivity() throws Exception {
        served = new ServedAd("banner", "BANNER");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrivoraActivity.class);
        intent.putExtra("tipo", "web");
        intent.putExtra("cerrar", served.brivoraAd().getStringCerrar());
        intent.putExtra("fondo", served.brivoraAd().getStringCerrar());
        intent.putExtra("direccion", served.server.getAddress() + "/click?ad=banner");
        BrivoraActivity activity = Robolectric.buildActivity(BrivoraActivity.class, intent).setup().get();
        WebView web = Views.first(activity.getWindow().getDecorView(), WebView.class);
        // The wait ends once the WebView's last loaded URL equals the direccion extra, showing the
        // address was loaded in place.
        assertTrue(Host.until(() -> intent.getStringExtra("direccion").equals(shadowOf(web).getLastLoadedUrl())));

        // A download that no installed app takes must not throw out of the WebView's callback.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The call passes an empty user agent, an empty content disposition and a zero length. The
        // test fails only if this call throws.
        shadowOf(web).getDownloadListener().onDownloadStart(served.server.getAddress() + "/video.mp4", "", "", "video/mp4", 0);
    }
}
