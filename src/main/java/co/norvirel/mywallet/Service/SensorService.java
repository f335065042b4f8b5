package co.norvirel.mywallet.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * HomesuperActivity only declares a field of this type; nothing starts or binds it.
 */
public class SensorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
