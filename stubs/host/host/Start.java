// The host: stands in for the Android device that launches the app. It starts the replacement server (unless
// -Dapi.domain names one), then under Robolectric lets the application named in the manifest (MyApplication) start,
// launches the manifest's launcher activity, runs the main looper and starts each activity the screens ask for,
// until MainActivity shows, and prints which screen is showing.
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import chargeserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("api.domain") == null) {
            ApiServer server = ApiServer.start(0, Paths.get("stubs/server/seed.json"));
            System.setProperty("api.domain", "http://127.0.0.1:" + server.port() + "/");
        }
        System.out.println("The app's server: " + System.getProperty("api.domain"));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity showing = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (showing == null || !showing.getClass().getSimpleName().equals("MainActivity"))) {
            if (intent != null) {
                showing = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("Showing: " + showing.getClass().getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (!showing.getClass().getSimpleName().equals("MainActivity")) {
            throw new AssertionError("the home screen did not show");
        }
        System.out.println("The home screen (MainActivity) is showing.");
    }
}
