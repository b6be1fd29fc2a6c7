// Stand-in for the device that hosts the app: it starts the ad-server stand-in, launches the
// start activity as the launcher would, and lets time pass (timers, background tasks and what
// they post to the main thread). Used by the start command and the tests.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravero.android.sc_K35YW.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.BrivoraAdServer;

public class Host {

    /** Starts the ad-server stand-in on a free port of 127.0.0.1 and points brivora.server at it. */
    public static BrivoraAdServer startAdServer(String bannerCampaign, String interstitialCampaign) throws IOException {
        BrivoraAdServer server = new BrivoraAdServer(new File("stubs/adserver"), bannerCampaign, interstitialCampaign, 0);
        System.setProperty("brivora.server", server.getAddress());
        return server;
    }

    /** Launches the start activity with the extras that choose its ad entity. */
    public static MainActivity launch(String provider, String format, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("provider", provider);
        intent.putExtra("format", format);
        intent.putExtra("id", id);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lets the given time pass. */
    public static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Lets time pass until the condition holds, at most ten seconds; tells whether it held. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    private static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Prints a view tree: class, size, visibility, and what text or page each view shows. */
    public static void print(View view, String indent) {
        String name = view.getClass().getName();
        StringBuilder line = new StringBuilder(indent).append(name.substring(name.lastIndexOf('.') + 1))
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String page = web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadedUrl();
            if (page != null && page.contains("<body")) page = page.substring(page.indexOf("<body"));
            line.append(' ').append(shorten(page));
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    public static String shorten(Object value) {
        String text = String.valueOf(value);
        return text.length() <= 100 ? text : text.substring(0, 100) + "... (" + text.length() + " chars)";
    }
}
