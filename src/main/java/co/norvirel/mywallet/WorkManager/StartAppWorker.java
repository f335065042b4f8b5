/*
 * Worker that, each time WorkManager runs it, only logs a wake-up message and reports success, so
 * a run never ends in a retry or failure.
 */
package co.norvirel.mywallet.WorkManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.norvirel.mywallet.Util.MyLog;

/**
 * The class StartAppWorker
 */
public class StartAppWorker extends Worker {
    private String TAG = StartAppWorker.class.getName();

    public StartAppWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

       MyLog.i(TAG, "wake up app");

        return Result.success();
    }
}
