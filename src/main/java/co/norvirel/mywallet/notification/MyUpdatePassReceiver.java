/*
 * Re-downloads every stored pass of one pass type, one at a time, then asks the home screens to
 * reload. onReceive loads the passes for the KEY_PASS_TYPE extra into passList and starts the
 * chain. startDownload advances the shared passCount index and calls downloadPass, whose OkHttp
 * callback calls startDownload again after a failure, or after the AsyncTask that saves, parses
 * and stores the new pass finishes. Because the index, list and current pass live in fields, the
 * steps must run strictly one after another on one receiver instance. Each successful update also
 * posts a notification built from the parsed pass.
 */
package co.norvirel.mywallet.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.Util.ParsePassUtil;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class MyUpdatePassReceiver extends BroadcastReceiver {

    private static final String TAG = MyUpdatePassReceiver.class.getCanonicalName();

    /**
     * Extra holding the pass type identifier whose passes are to be refreshed.
     */
    public static final String KEY_PASS_TYPE = "KEY_PASS_TYPE";
    private DatabasePassHelper passDB;
    private List<PassModel> passList = null;
    private PassModel passModel;
    /**
     * Index of the pass being downloaded; starting at -1 lets the first startDownload call step to
     * 0. It also serves as the request code and notification id in sendNotification.
     */
    private int passCount = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        passDB = new DatabasePassHelper(context);
        if (passDB != null) {
            String passIdentifier = intent.getStringExtra(KEY_PASS_TYPE);
            // The returned list drives the whole run; a non-null empty list reaches the reload
            // broadcasts on the very first step.
            passList = passDB.SelectPassTypeIdentifier(passIdentifier);
            if (passList != null) {
                MyLog.w(TAG, "list pass size : " + passList.size());
                startDownload(context);
            }

        }
    }

    // Downloads the passes one after another; when all are done, tells the home screen to reload.
    private void startDownload(Context context) {
        // Incrementing happens before the bounds check: with three passes the calls use indexes 0,
        // 1 and 2, and the fourth call sees 3 and finishes.
        passCount += 1;
        if (passCount < passList.size()) {
            passModel = passList.get(passCount);
            if (passModel != null)
                downloadPass(passModel, context);
        } else {
            // HomeActivity listens for the action "HomeActivity" with HomeCallBack set to
            // "reload"; the home list of MainAppFragment for the local "MainApp".
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MainApp"));
            Intent i = new Intent();
            i.setAction("HomeActivity");
            i.putExtra("HomeCallBack", "reload");
            i.putExtra("KEY_REGISTER", "");
            // Sent with the plain context broadcast, so any receiver registered for the
            // HomeActivity action gets it, unlike the local MainApp broadcast above.
            context.sendBroadcast(i);
            MyLog.w(TAG, "Stop Download");
        }
    }

    private void downloadPass(PassModel passModel, Context context) {

        String base_url = passModel.getWebServiceURL();
        String passTypeIdentifier = passModel.getPasstypeidentifier();
        String serial_number = passModel.getSerialnumber();
        // Builds the pass web service path: web service URL W, type T and serial S give
        // W/v1/passes/T/S, fetched with a GET.
        String url = base_url + "/v1/passes/" + passTypeIdentifier + "/" + serial_number;
        MyLog.d(TAG, "Download " + url);

        // Captured when the request starts; it is later formatted as yyyy-MM-dd HH:mm:ss and
        // handed to ParsePassUtil as the update time.
        final Date nowDate = new Date();

        try {
            final OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();  // defaults to GET

            // enqueue runs the request off the calling thread; exactly one of the two callbacks
            // then continues the chain.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    // A failed download skips this pass; the run goes on with the next one.
                    call.cancel();
                    startDownload(context);

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                    // Writing and parsing run in an AsyncTask; its onPostExecute runs on the main
                    // thread, and the next download is started from there.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // The downloaded body overwrites the pass file named after the pass id
                            // inside the pass's own folder.
                            File pkPass = new File(passModel.getPath_file(), passModel.getPass_id() + ".plpass");
                            try {
                                BufferedSink sink = Okio.buffer(Okio.sink(pkPass));
                                sink.writeAll(response.body().source());
                                sink.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MyLog.w(TAG, "File -:- " + pkPass.getAbsolutePath());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateString = sdf.format(nowDate);
                            // getPass reports whether the file could be processed; only then is a
                            // second ParsePassUtil with the same arguments asked for the new
                            // PassModel, and a third for the notification text.
                            if (new ParsePassUtil(pkPass.getAbsolutePath(), passModel.getPath_file(), passModel.getPass_id(), passModel.getCreatedDate(), dateString).getPass()) {
                                PassModel mPassModel = new ParsePassUtil(pkPass.getAbsolutePath(), passModel.getPath_file(), passModel.getPass_id(), passModel.getCreatedDate(), dateString).RegisterPass();
                                if (mPassModel != null) {
                                    // The category is copied from the stored pass, so the
                                    // refreshed record keeps the category it had before.
                                    mPassModel.setCategoryId(passModel.getCategoryId());
                                    passDB.UpdatePassFromnewPass(mPassModel);
                                    sendNotification(context,mPassModel,new ParsePassUtil(pkPass.getAbsolutePath(), passModel.getPath_file(), passModel.getPass_id(), passModel.getCreatedDate(), dateString).getNotificationPass(mPassModel));
                                    MyLog.w(TAG, "passModel : NOT NULL");

                                } else {
                                    MyLog.w(TAG, "passModel : NULL");

                                }
                            } else {
                                MyLog.w(TAG, "Extract : FALSE");
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Runs whatever the parse outcome was, so one unparsable file does not
                            // halt the remaining downloads.
                            startDownload(context);
                        }
                    }.execute();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one notification per updated pass, titled with the organization name and opening
     * PassDetailSuperActivity for that pass id.
     */
    private void sendNotification(Context context, PassModel passModel, String description) {

        String passPath = PassHelper.getLocalizeFile(passModel.getPath_file());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The large icon falls back from icon.png to strip.png to logo.png inside the pass folder,
        // then to the launcher icon; the path from getLocalizeFile is joined directly with the
        // file name.
        Bitmap newIcon = BitmapFactory.decodeFile(passPath + "icon.png", options);
        if (newIcon == null) {
            newIcon = BitmapFactory.decodeFile(passPath + "strip.png", options);
            if (newIcon == null) {
                newIcon = BitmapFactory.decodeFile(passPath + "logo.png", options);
                if (newIcon == null) {
                    newIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                }
            }
        }
        Intent intent = new Intent(context, PassDetailSuperActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_PASS_ID", passModel.getPass_id());
        intent.putExtra("KEY_REGISTER", "");
        // passCount differs for each pass in a run, so every pass gets its own PendingIntent and
        // notification; FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, passCount, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String channelId = "channel_id";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(passModel.getOrganizationname())
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(newIcon)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(Color.BLUE)
                        .setLights(Color.GRAY, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the same one NotificationCenter uses; Android keeps the settings
            // of an existing channel, so only the first creation of channel_id fixes its badge,
            // light and vibration options.
            String channelName = "channel_name";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel description");
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(passCount /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Maps a pass style name to a change message; any other value gives the generic text, and a
     * null argument throws NullPointerException.
     */
    private String replacePassType(String passTypeIdentifier) {
        if (passTypeIdentifier.equals("eventTicket")) {
            return "EventTicket Pass Changed";
        } else if (passTypeIdentifier.equals("coupon")) {
            return "Coupon Pass Changed";
        } else if (passTypeIdentifier.equals("boardingPass")) {
            return "Boarding Pass Changed";
        } else if (passTypeIdentifier.equals("storeCard")) {
            return "Store Card Changed";
        } else {
            return "Generic Pass Changed";
        }
    }

}
