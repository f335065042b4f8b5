/*
 * Launches MainAppActivity from the package's launcher intent under Robolectric with native
 * graphics, with WebAPI.URL set from the "server" system property. The activity lifecycle is
 * driven in two halves. Create and start run first, so the splash can be captured. Then
 * postCreate, resume and visible run, and the main looper is advanced in 100 ms steps until a
 * MainAppFragment is present. At each stage, show prints the fragment list and every visible
 * non-empty text, and saves a PNG of the window under target once the window has a width.
 */
package co.norvirel.mywallet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import androidx.fragment.app.Fragment;

import co.norvirel.mywallet.config.WebAPI;
import co.norvirel.mywallet.fragment.MainAppFragment;

/**
 * Starts the app as Android's launcher does and prints what each screen shows; the host's part only.
 * Not a test (surefire's default names skip it): mvn -o test -Dtest=AppStarter -Dserver=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {

    @Test
    public void start() throws Exception {
        // This is set before the activity is built, so every request the app makes from its first
        // screen goes to this host.
        WebAPI.URL = System.getProperty("server", "http://127.0.0.1:8080/");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        ActivityController<MainAppActivity> controller = Robolectric.buildActivity(MainAppActivity.class, launcher).create().start();
        MainAppActivity activity = controller.get();
        // Running pending transactions attaches the first fragment now, so show prints it rather
        // than an empty list.
        activity.getSupportFragmentManager().executePendingTransactions();
        show(activity, "splash");
        controller.postCreate(null).resume().visible();
        Fragment shown = top(activity);
        // The loop runs at most 100 rounds, each sleeping 100 ms of real time for background calls
        // and then advancing the looper clock by 100 ms. If home never appears in that time, the
        // loop ends and the last screen is printed as home anyway.
        for (int i = 0; i < 100 && !(shown instanceof MainAppFragment); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = top(activity);
        }
        show(activity, "home");
    }

    /** The fragment on top of the container: the home may show its first-run walkthrough over itself. */
    private static Fragment top(MainAppActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // A MainAppFragment anywhere in the list wins; otherwise the first fragment is returned,
        // or null when none is attached.
        for (Fragment fragment : fragments) if (fragment instanceof MainAppFragment) return fragment;
        return fragments.isEmpty() ? null : fragments.get(0);
    }

    private static void show(MainAppActivity activity, String screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen + " " + activity.getSupportFragmentManager().getFragments());
        printTexts(root);
        // Before visible() the window has not been laid out, so only the texts are printed and no
        // picture is drawn.
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + screen + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: target/screen-" + screen + ".png");
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
