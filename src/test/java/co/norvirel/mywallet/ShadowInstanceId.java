package co.norvirel.mywallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/** Google's instance-id server, which isn't here: it has given the device TOKEN. */
@Implements(FirebaseInstanceId.class)
public class ShadowInstanceId {
    static final String TOKEN = "iid-token";

    @Implementation
    protected static FirebaseInstanceId getInstance() throws Exception {
        // an instance without Firebase's set-up, which would call its server
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        FirebaseInstanceId instance = (FirebaseInstanceId) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(FirebaseInstanceId.class);
        ReflectionHelpers.callInstanceMethod(instance, "$$robo$init");   // attaches this shadow, as a constructor does
        return instance;
    }

    @Implementation
    protected String getToken() {
        return TOKEN;
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override public String getId() {
                return "iid";
            }

            @Override public String getToken() {
                return TOKEN;
            }
        });
    }
}
