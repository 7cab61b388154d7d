/*
 * Drives MoveTrackModule by hand: run wraps the params property in a module context whose replies
 * are printed, starts location, replays each fix of the fixes property through feed, and stops.
 * feed, which MoveTrackModuleTest also uses, pushes a Location into the shadow LocationManager and
 * idles the main looper, where the stub LocationClient gets its updates. Each fix has therefore
 * reached the module before feed returns.
 */
package cn.elvovik.app.apicloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the app engine's part (Robolectric plays Android's). It calls startLocation
 * with -Dparams, prints each reply, feeds each GPS fix of -Dfixes ("lat,lon;lat,lon") and calls
 * stopLocation. Run by the README's command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveTrackExample {

    /** Hands Android one fix; the LocationManager drops a fix sooner than the requested interval. */
    static void feed(Application app, String provider, double latitude, double longitude, float speed, long elapsedNanos) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        // Callers must raise this elapsed clock between calls by at least the requested interval;
        // setTime only supplies the wall time the stub formats.
        location.setElapsedRealtimeNanos(elapsedNanos);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject params = new JSONObject(System.getProperty("params", "{}"));
        UZModuleContext moduleContext = new UZModuleContext(params, app, ret -> System.out.println("reply: " + ret));
        MoveTrackModule module = new MoveTrackModule(new UZWebView(app));
        module.jsmethod_startLocation(moduleContext);
        // Binding finishes only when the looper idles, and only then does the start reply arrive.
        shadowOf(Looper.getMainLooper()).idle();

        long elapsedNanos = 0;
        // An unset property splits to one blank entry, which the isBlank check skips.
        for (String fix : System.getProperty("fixes", "").split(";")) {
            if (!fix.isBlank()) {
                String[] latLon = fix.split(",");
                // With the default 3000 ms the fixes sit at 3,000,000,000 ns, 6,000,000,000 ns and
                // so on, so each is one interval after the last.
                elapsedNanos += params.optInt("scanSpan", 3000) * 1_000_000L;
                feed(app, LocationManager.GPS_PROVIDER, Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), 0, elapsedNanos);
            }
        }
        Thread.sleep(2000); // the uploads run on the service's pool
        module.jsmethod_stopLocation(moduleContext);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
