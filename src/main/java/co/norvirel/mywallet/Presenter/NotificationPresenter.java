/*
 * Shows a system notification for a pass and keeps a JSON list of posted notification numbers in
 * preferences, so that a pass with a recorded location notification gets no further notification.
 * setNotification picks a large icon from the pass folder and derives a request number from the
 * current time and the notification type. It then asks checkNotficationNumber whether to post;
 * when that check allows it, it records the number through saveNotification. removeNtification
 * deletes a recorded entry by pass id and number. The private helpers read the appPreference
 * field, so setNotification or removeNtification must assign it from a context first.
 */
package co.norvirel.mywallet.Presenter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import co.norvirel.mywallet.LocationDetection.LocationClearPendingIntent;
import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.NotificationModel;
import co.norvirel.mywallet.model.PassModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationPresenter {

    public static final String KEY_NOTOFOCATION_LOCATION = "KEY_NOTOFOCATION_LOCATION";
    public static final String KEY_NOTOFOCATION_UPDATE = "KEY_NOTOFOCATION_UPDATE";

    /**
     * Base offsets added to the time-derived number, so update numbers sit above NUM_UPDATE and
     * location numbers above NUM_LOCATION; checkNotficationNumber tells the two apart by
     * subtracting NUM_LOCATION.
     */
    private static final int NUM_UPDATE = 1000000000;
    private static final int NUM_LOCATION = 2000000000;

    /**
     * Assigned at the start of setNotification and removeNtification; checkNotficationNumber and
     * saveNotification read it without assigning it.
     */
    private AppPreference appPreference;

    public void setNotification(Context context, PassModel passModel, String messages, String type) {

        appPreference = new AppPreference(context);

        // decodeFile returns null for a missing or unreadable file, which moves the lookup on
        // through icon.png, strip.png and logo.png in the pass's localized folder, ending at the
        // launcher icon.
        String path = PassHelper.getLocalizeFile(passModel.getPath_file());
        Bitmap largeicon = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        largeicon = BitmapFactory.decodeFile(path + "icon.png", options);
        if (largeicon == null) {
            largeicon = BitmapFactory.decodeFile(path + "strip.png", options);
        }
        if (largeicon == null) {
            largeicon = BitmapFactory.decodeFile(path + "logo.png", options);
        }
        if (largeicon == null) {
            largeicon = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
        }

        // The same number becomes both PendingIntent request codes and the notification id, so
        // each notification gets its own intents and replaces another only when the numbers match.
        int requestID = getNumberLocation(type, passModel.getPass_id());

        // Nothing is posted when the check refuses; when it accepts, the number has already been
        // stored.
        if (checkNotficationNumber(context, passModel.getPass_id(), requestID)) {

            final String CHANNEL_ID = "channel_id"; // The id of the channel.
            final String CHANNEL_ID_NAME = "channel_name"; // The user-visible name of the channel.
            final String CHANNEL_ID_DESCRIPTION = "channel description"; // The user-visible description of the channel.


            Intent notificationIntent = new Intent(context,
                    PassDetailSuperActivity.class);
            notificationIntent.putExtra("KEY_PASS_ID", passModel.getPass_id());
            notificationIntent.putExtra("KEY_REGISTER", "");
            // Sent as a string, the same form saveNotification stores, so the value can later be
            // compared with equals in removeNtification.
            notificationIntent.putExtra("KEY_LOCATION_NUMBER", String.valueOf(requestID));

            // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
            // request code instead of keeping the old ones.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, requestID,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Fired when the notification is dismissed; it carries the pass id and number in the
            // form removeNtification matches on.
            Intent clear = new Intent(context, LocationClearPendingIntent.class);
            clear.putExtra("KEY_LOCATION_NUMBER", String.valueOf(requestID));
            clear.putExtra("KEY_PASS_ID", passModel.getPass_id());
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, requestID ,clear, 0);


            // Sound, lights and vibration set on the builder apply below API 26; from API 26 on,
            // the channel settings govern.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    context,
                    CHANNEL_ID
            )
                    .setContentTitle(passModel.getOrganizationname())
                    .setContentText(messages)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(resultPendingIntent)
                    .setDeleteIntent(deleteIntent)
                    .setLargeIcon(largeicon)
                    .setSmallIcon(getIconNotification())
                    .setColor(Color.BLUE)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messages))
                    // LED
                    .setLights(Color.GRAY, 1000, 300)
                    // Vibration
                    .setDefaults(Notification.DEFAULT_VIBRATE);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist from API 26 on; creating one again with an existing id keeps the
            // settings it already has, so this can run for every notification.
            if(Build.VERSION.SDK_INT >= 26){
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID_NAME, importance);
                channel.setDescription(CHANNEL_ID_DESCRIPTION);
                channel.setShowBadge(false);
                channel.canShowBadge();
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                long[] pattern = {100, 200, 300, 400, 500};
                channel.setVibrationPattern(pattern);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(requestID, notificationBuilder.build());
        }
    }

    /**
     * API levels 21 and 22 get a separate small icon resource; every other level uses the launcher
     * icon.
     */
    private Integer getIconNotification() {
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            return R.mipmap.ic_launcherv5;
        }
        return R.mipmap.ic_launcher;
    }

    /**
     * Formats the current time as yyyyMMdd_hhmmssSSS and adds the eight-digit day part to the time
     * part (12-hour hour, minutes, seconds, milliseconds). It then adds NUM_LOCATION for the
     * location type and NUM_UPDATE for any other. Example: time text 031502123 parses as 31502123,
     * so a location notification gets day part + 31502123 + 2000000000.
     */
    private int getNumberLocation(String type, String pass_id) {
        int number = 0, counter = NUM_UPDATE;

        Date currentTime = new Date();
        String myDateStr1;
        SimpleDateFormat time1 = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
        myDateStr1 = time1.format(currentTime);

        String[] str = myDateStr1.split("_");
        number = Integer.parseInt(str[0]) + Integer.parseInt(str[1]);

        counter = NUM_UPDATE;

        switch (type) {
            case KEY_NOTOFOCATION_LOCATION:
                counter = NUM_LOCATION;
                break;
        }
        number += counter;

        return number;
    }

    /**
     * An empty stored list, or one Gson parses to null, allows posting. Otherwise any entry for
     * the same pass whose number is above NUM_LOCATION blocks posting. When posting is allowed,
     * the new number is appended before returning true.
     */
    private boolean checkNotficationNumber(Context context, String pass_id, int number) {
        if (!appPreference.getValueString("PREF_LIST_MOTIFICATION").equals("")) {

            List<NotificationModel> mNotificationModels;
            Type listType = new TypeToken<List<NotificationModel>>() {
            }.getType();

            mNotificationModels = new Gson().fromJson(appPreference.getValueString("PREF_LIST_MOTIFICATION"), listType);

            if (mNotificationModels != null) {
                boolean save = true;
                for (NotificationModel model : mNotificationModels) {

                    if (model.getPass_id().equals(pass_id)) {

                        // Example: a stored 2031502123 minus 2000000000 gives 31502123 and blocks;
                        // a stored update number 1031502123 gives a negative result and does not.
                        if (Integer.parseInt(model.getNotification_number()) - NUM_LOCATION > 0)
                            save = false;
                    }
                }
                if (save) {
                    saveNotification(pass_id, number);

                    return true;
                } else
                    return false;
            } else {
                saveNotification(pass_id, number);
                return true;
            }

        }else {
            saveNotification(pass_id, number);
            return true;
        }
    }

    /**
     * Reads the stored list, appends the entry and writes the whole list back as JSON; with
     * nothing stored it starts a new one-entry list. Duplicate entries are not filtered.
     */
    private void saveNotification(String pass_id,int number){
        String jsonObject;

        MyLog.w("SAVE", "pass_id : " + pass_id);
        List<NotificationModel> mNotificationModels = new ArrayList<>();
            if (!appPreference.getValueString("PREF_LIST_MOTIFICATION").equals("")) {

                Type listType = new TypeToken<List<NotificationModel>>() {}.getType();
                mNotificationModels = new Gson().fromJson(appPreference.getValueString("PREF_LIST_MOTIFICATION"), listType);

                mNotificationModels.add(new NotificationModel(pass_id, String.valueOf(number)));
                Gson gson = new Gson();
                jsonObject = gson.toJson(mNotificationModels);

                MyLog.w("SAVE", jsonObject);

                appPreference.setValueString("PREF_LIST_MOTIFICATION", jsonObject);

            } else {
                mNotificationModels.add(new NotificationModel(pass_id, String.valueOf(number)));
                Gson gson = new Gson();
                jsonObject = gson.toJson(mNotificationModels);
                MyLog.w("SAVE", jsonObject);
                appPreference.setValueString("PREF_LIST_MOTIFICATION", jsonObject);
            }
    }

    /**
     * Removes one entry matching both pass id and number, the last one when several match, and
     * rewrites the list even when none match. An empty stored value leaves preferences untouched.
     */
    public void removeNtification(Context context, String pass_id, String number) {
        int index;
        String jsonObject;
        MyLog.w("SAVE", "removeNtification : " + pass_id);
        appPreference = new AppPreference(context);

        if (!appPreference.getValueString("PREF_LIST_MOTIFICATION").equals("")) {

            List<NotificationModel> mNotificationModels, mNotificationModels2 = new ArrayList<>();
            Type listType = new TypeToken<List<NotificationModel>>() {
            }.getType();

            mNotificationModels = new Gson().fromJson(appPreference.getValueString("PREF_LIST_MOTIFICATION"), listType);

            index = -1;
            for (int i = 0; i < mNotificationModels.size(); i++) {
                if (mNotificationModels.get(i).getPass_id().equals(pass_id) && mNotificationModels.get(i).getNotification_number().equals(number)) {
                    index = i;
                }
            }
            if (index > -1) {
                mNotificationModels.remove(index);
            }

            Gson gson = new Gson();
            jsonObject = gson.toJson(mNotificationModels);
            MyLog.w("SAVE Remove", jsonObject);
            appPreference.setValueString("PREF_LIST_MOTIFICATION", jsonObject);

        }
    }

}
