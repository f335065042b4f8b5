package co.norvirel.mywallet;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: Android creates the manifest's content providers
 * (Firebase's and WorkManager's initialisers, the FileProvider) before the application's onCreate.
 * robolectric.properties names this class as the application, so every test starts the app so.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            // Each test is a new process: FileProvider's static cache of folders would keep an earlier
            // test's ones, and Retrofit, which tells Android by its VM's name, would deliver its
            // callbacks on its own threads instead of the main one.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform");
            System.setProperty("java.vm.name", vm);
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
