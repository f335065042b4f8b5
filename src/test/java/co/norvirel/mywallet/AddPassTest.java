package co.norvirel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import co.norvirel.mywallet.database.DatabasePassHelper;
import standin.PassServer;

@RunWith(RobolectricTestRunner.class)
public class AddPassTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PassServer server;
    private File passes;

    @Before public void setUp() throws Exception {
        passes = new File(tmp.getRoot(), "passes");
        server = Fixtures.startServer(passes);
    }

    @After public void tearDown() {
        server.stop();
    }

    @Test public void byUrlStoresThePassAndOpensItsDetail() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "coupon", "pass.type.one", "S1"), null);
        DatabasePassHelper db = new DatabasePassHelper(RuntimeEnvironment.getApplication());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("KEY_SCAN", server.url() + "passes/p1.pkpass")).setup().get();
        Fixtures.waitFor(() -> db.SelecAlltPass("").size() == 1);
        assertEquals("S1", db.SelecAlltPass("").get(0).getSerialnumber());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PassDetailSuperActivity.class.getName(), next.getComponent().getClassName());
    }
}
