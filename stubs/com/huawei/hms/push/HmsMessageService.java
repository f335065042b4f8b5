/*
 * Stand-in for Huawei HMS Push's HmsMessageService, which no registry here serves: a Service that
 * hands each intent it is started with (action com.huawei.push.action.MESSAGING_EVENT) to its
 * callbacks. An intent with a "token" extra is a new token; any other intent is a message whose
 * extras are its data fields. This stand-in sends nothing upstream, so only those two arrive.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    private static final String EXTRA_TOKEN = "token";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent.getStringExtra(EXTRA_TOKEN);
        if (token != null) {
            onNewToken(token);
        } else {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Callbacks for the subclass; by default a callback needs no action.
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception exception) {
    }
}
