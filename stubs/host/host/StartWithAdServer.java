// The start command's runner (README): the host's part only. It starts the ad-server stand-in
// with the chosen campaign, launches MainActivity with the chosen provider, format and id, lets
// time pass and prints what came back. Not a test: surefire runs it only when named with -Dtest.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvetra.caponate.ad.AdManager;
import com.dravero.android.sc_K35YW.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.BrivoraAdServer;

@RunWith(RobolectricTestRunner.class)
public class StartWithAdServer {

    @Test
    public void start() throws Exception {
        String campaign = System.getProperty("campaign", "banner");
        BrivoraAdServer server = Host.startAdServer(campaign, campaign);
        MainActivity activity = Host.launch(System.getProperty("provider", "BRIVORA"),
                System.getProperty("format", "BANNER"), System.getProperty("id", "1234"));
        long millis = Long.getLong("seconds", 4) * 1000;
        Host.pass(millis);

        System.out.println("== screen ==");
        Host.print(activity.getWindow().getDecorView(), "");
        System.out.println("== interstitial shown: " + AdManager.InterstitialShowed);
        System.out.println("== activities started ==");
        Intent started;
        while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println((started.getComponent() != null ? started.getComponent().getClassName() : started.getAction())
                    + (started.getData() != null ? " " + started.getData() : ""));
            if (started.getExtras() != null) {
                for (String key : started.getExtras().keySet()) {
                    System.out.println("  " + key + " = " + Host.shorten(started.getExtras().get(key)));
                }
            }
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                Activity shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
                Host.pass(millis);
                Host.print(shown.getWindow().getDecorView(), "  ");
            }
        }
        System.out.println("== requests the ad server got: " + server.requests.size());
        server.stop();
    }
}
