package co.norvirel.mywallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import co.norvirel.mywallet.config.WebAPI;
import standin.PassServer;

/** Shared by the tests: the stand-in server on a free port, .pkpass files, and waiting on the app. */
public final class Fixtures {
    private Fixtures() {
    }

    /** A 1x1 PNG, enough for the pass images the app decodes. */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg==");

    /** Starts the server over a new folder and points the app's hosts at it (WebAPI.URL). */
    static PassServer startServer(File passDir) throws IOException {
        passDir.mkdirs();
        File apps = new File(passDir.getParentFile(), "apps.json");
        Files.write(apps.toPath(), ("{\"com.example.app\":{\"title\":\"Example App\",\"subtitle\":\"Example Co\","
                + "\"image\":\"app.png\",\"rate\":\"4.5\",\"price\":\"0\"}}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(passDir.getParentFile(), "app.png").toPath(), PNG);
        PassServer server = new PassServer(passDir, apps, "2.2.6");
        server.start(0);
        WebAPI.URL = server.url();
        return server;
    }

    /** A pass.json of the given style ("boardingPass", "coupon", "eventTicket", "storeCard", "generic"). */
    static JsonObject passJson(PassServer server, String style, String passType, String serial) {
        JsonObject pass = new JsonObject();
        pass.addProperty("formatVersion", 1);
        pass.addProperty("passTypeIdentifier", passType);
        pass.addProperty("serialNumber", serial);
        pass.addProperty("teamIdentifier", "TEAM");
        pass.addProperty("organizationName", "Org " + serial);
        pass.addProperty("description", "Pass " + serial);
        pass.addProperty("logoText", "Logo " + serial);
        pass.addProperty("webServiceURL", server.url() + "ws");
        pass.addProperty("authenticationToken", "token-" + serial);
        pass.addProperty("foregroundColor", "rgb(255, 255, 255)");
        pass.addProperty("backgroundColor", "rgb(10, 20, 30)");
        pass.addProperty("labelColor", "rgb(200, 200, 200)");
        JsonObject fields = new JsonObject();
        fields.add("headerFields", fieldArray("header", "Gate", "A1"));
        fields.add("primaryFields", fieldArray("primary", "Name", "Primary " + serial));
        fields.add("secondaryFields", fieldArray("secondary", "Seat", "12B"));
        fields.add("auxiliaryFields", fieldArray("aux", "Class", "Economy"));
        fields.add("backFields", fieldArray("back", "Terms", "Back " + serial));
        if (style.equals("boardingPass")) fields.addProperty("transitType", "PKTransitTypeAir");
        pass.add(style, fields);
        JsonObject barcode = new JsonObject();
        barcode.addProperty("format", "PKBarcodeFormatQR");
        barcode.addProperty("message", "MSG-" + serial);
        barcode.addProperty("messageEncoding", "iso-8859-1");
        barcode.addProperty("altText", "ALT-" + serial);
        pass.add("barcode", barcode);
        JsonArray barcodes = new JsonArray();
        barcodes.add(barcode);
        pass.add("barcodes", barcodes);
        return pass;
    }

    static JsonArray fieldArray(String key, String label, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("key", key);
        field.addProperty("label", label);
        field.addProperty("value", value);
        JsonArray array = new JsonArray();
        array.add(field);
        return array;
    }

    /** Writes NAME.pkpass into the folder with pass.json, icon and logo, plus any extra entries. */
    static File writePass(File dir, String name, JsonObject passJson, Map<String, byte[]> extra) throws IOException {
        File file = new File(dir, name + ".pkpass");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "pass.json", passJson.toString().getBytes(StandardCharsets.UTF_8));
            put(zip, "icon.png", PNG);
            put(zip, "logo.png", PNG);
            if (extra != null) for (Map.Entry<String, byte[]> e : extra.entrySet()) put(zip, e.getKey(), e.getValue());
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    /** Adds the pass as a user does, by its URL through RegisterActivity; returns its pass id. */
    static String add(PassServer server, File dir, String name, JsonObject json, Map<String, byte[]> extra) throws IOException {
        writePass(dir, name, json, extra);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("KEY_SCAN", server.url() + "passes/" + name + ".pkpass")).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_PASS_ID");
    }

    /** Runs the main looper until the condition holds, letting the app's background calls finish. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A finger pulling the layout down from its top. The layout then calls its listener when its
     * spinner's animation ends, which only drawing runs, so the test makes that call as it would.
     */
    static void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1210; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1210, 0));
        assertTrue(layout.isRefreshing());
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }
}
