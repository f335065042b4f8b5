/*
 * Robolectric tests open the settings fragment by launching the main activity offline, letting the
 * splash delay pass on the main looper and clicking the home screen's setting button. The fragment
 * is then found by its "SETTING" tag. Rows of the permission and language lists are read back as
 * "name state" strings from the RecyclerView children. Permission requests go through Dexter's
 * activity, which answerPermission builds from the next started intent and answers as the user
 * would. One test checks DetectionAdapter on its own by binding one holder to two items.
 */
package co.norvirel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import co.norvirel.mywallet.adapter.DetectionAdapter;
import co.norvirel.mywallet.fragment.SettingFragment;
import co.norvirel.mywallet.model.DetectionModel;

/** Issue 9: the settings dialog, opened from the home screen's setting button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Holds the running activity so that openSettings and tearDown can close it; each openSettings
     * call replaces it.
     */
    private ActivityController<MainAppActivity> controller;

    @Before public void setUp() {
        // offline: the splash waits its delay and goes on to the home screen without a server
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After public void tearDown() {
        // so that no screen of this test stays registered for the broadcasts of the next ones
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts the app from the launcher and opens the settings from the home screen. */
    private SettingFragment openSettings() {
        // Closing the previous activity first lets a test reopen settings, as the language test
        // does to check a choice kept across restarts.
        if (controller != null) controller.pause().stop().destroy();
        // The launcher intent starts the activity as it would be started from the home screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(MainAppActivity.class, launcher).setup();
        // Three seconds on the main looper let the splash delay run out before the home screen's
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.get().findViewById(R.id.button_setting).performClick();
        // Idling runs the pending fragment transaction so that findFragmentByTag can find the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingFragment) controller.get().getSupportFragmentManager().findFragmentByTag("SETTING");
    }

    /** Each row as "name state". */
    private static List<String> rows(SettingFragment settings, int list) {
        // Only the children currently laid out are read, one string per row.
        RecyclerView view = settings.getView().findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Joins the name and state of a row, e.g. "Camera Enabled".
            rows.add(((TextView) view.getChildAt(i).findViewById(R.id.text_name_permission)).getText() + " "
                    + ((TextView) view.getChildAt(i).findViewById(R.id.text_check_permisson)).getText());
        }
        return rows;
    }

    /** Plays the system's permission dialog that Dexter's activity opens, answering as the user. */
    private static void answerPermission(String permission, boolean grant) {
        // The row click started Dexter's activity; its intent is taken from the shadow application
        // and built into a real activity.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<DexterActivity> screen = Robolectric.buildActivity(DexterActivity.class, request).setup();
        DexterActivity dexter = screen.get();
        // Checks that Dexter asked for the expected permission as the first one requested.
        assertEquals(permission, shadowOf((Activity) dexter).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow before the result is delivered makes later permission checks see
        // the new state.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        dexter.onRequestPermissionsResult(shadowOf((Activity) dexter).getLastRequestedPermission().requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // Dexter finishes itself once it has the answer.
        assertTrue(dexter.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test public void permissionRowsShowTheStateAndFollowTheAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SettingFragment settings = openSettings();
        // Only the camera is granted before settings open, so only its row starts Enabled.
        assertEquals(Arrays.asList("Camera Enabled", "Location Disabled", "Storage Disabled"), rows(settings, R.id.list_permission));

        RecyclerView list = settings.getView().findViewById(R.id.list_permission);
        // The second row is location; its click starts the permission request that is answered
        // below.
        list.getChildAt(1).performClick();
        answerPermission(Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertEquals(Arrays.asList("Camera Enabled", "Location Enabled", "Storage Disabled"), rows(settings, R.id.list_permission));

        list.getChildAt(2).performClick();
        answerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // A refused storage request leaves that row Disabled.
        assertEquals(Arrays.asList("Camera Enabled", "Location Enabled", "Storage Disabled"), rows(settings, R.id.list_permission));
        // a refusal offers the way to the app's settings
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Need Permissions", shadowOf(dialog).getTitle().toString());
        // and the list of what the app can detect
        RecyclerView detection = settings.getView().findViewById(R.id.list_detection);
        // The detection list shows two rows, Camera then Location.
        assertEquals(2, detection.getChildCount());
        assertEquals("Camera", ((TextView) detection.getChildAt(0).findViewById(R.id.text_name_detection)).getText().toString());
        assertEquals("Location", ((TextView) detection.getChildAt(1).findViewById(R.id.text_name_detection)).getText().toString());
    }

    @Test public void theChosenLanguageIsKeptAcrossRestarts() {
        SettingFragment settings = openSettings();
        // Before any choice, English is the selected language.
        assertEquals(Arrays.asList("Thai Disabled", "English Enabled"), rows(settings, R.id.list_language));

        ((RecyclerView) settings.getView().findViewById(R.id.list_language)).getChildAt(0).performClick();
        // Idling lets the choice be applied and saved before the restart below.
        shadowOf(Looper.getMainLooper()).idle();
        settings = openSettings();
        assertEquals(Arrays.asList("Thai Enabled", "English Disabled"), rows(settings, R.id.list_language));
        // After the restart, the chosen language is seen in the activity, in its resources'
        // configuration and in the default locale.
        assertEquals("th", controller.get().getCurrentLanguage().getLanguage());
        assertEquals("th", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("th", Locale.getDefault().getLanguage());

        ((RecyclerView) settings.getView().findViewById(R.id.list_language)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings = openSettings();
        assertEquals(Arrays.asList("Thai Disabled", "English Enabled"), rows(settings, R.id.list_language));
        // Choosing English again also puts the default locale back to English.
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test public void theVersionShowsAndDoneCloses() {
        SettingFragment settings = openSettings();
        // The version text equals the app's version name.
        assertEquals("2.2.6", ((TextView) settings.getView().findViewById(R.id.text_app_version)).getText().toString());
        settings.getView().findViewById(R.id.button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done removes the settings fragment, so the tag no longer finds it.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("SETTING"));
    }

    @Test public void aDetectionRowBoundToAnotherItemReportsNoChange() {
        List<Integer> changed = new ArrayList<>();
        DetectionAdapter adapter = new DetectionAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new DetectionModel(R.mipmap.ic_launcher, R.string.app_name, true),
                new DetectionModel(R.mipmap.ic_launcher, R.string.app_name, false)), (name, checked) -> changed.add(name));
        // A plain LinearLayout serves only as the parent for inflating the row.
        DetectionAdapter.DetectionViewHolder holder = adapter.onCreateViewHolder(new LinearLayout(RuntimeEnvironment.getApplication()), 0);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);   // the row scrolled out and back in for the other item

        // Rebinding sets the row's switch to item 1's unchecked state; if that fired the listener,
        // a name would have been added here.
        assertTrue(changed.isEmpty());
    }
}
