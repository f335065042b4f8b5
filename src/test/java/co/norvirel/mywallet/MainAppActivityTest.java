/*
 * Checks that the launcher intent resolves to MainAppActivity, and that starting it puts the
 * splash fragment in its container along with the version text view.
 */
package co.norvirel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import co.norvirel.mywallet.fragment.SplashscreenFragment;

@RunWith(RobolectricTestRunner.class)
public class MainAppActivityTest {

    @Test
    public void launcherIntentStartsOnTheSplash() {
        // offline, so the splash waits its delay and no server is asked
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The class is read from the manifest's launcher entry rather than named, so the test
        // fails here if another activity becomes the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainAppActivity.class.getName(), launcher.getComponent().getClassName());

        // setup runs create through resume, so the fragment and the version view are looked up on
        // a fully started activity.
        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class, launcher).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SplashscreenFragment);
        assertTrue(activity.findViewById(R.id.textVersionApp) instanceof TextView);
    }
}
