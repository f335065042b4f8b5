/*
 * Builds and posts the app's notifications for four triggers: beacons, pass payloads, plain data
 * messages and GPS locations. Each public method fills a NotificationCompat builder and, on
 * Android O and later, creates the shared channel_id channel. It then posts with an integer id
 * that also serves as the PendingIntent request code. How that id is chosen decides replacement:
 * the beacon and GPS methods reuse a number given by the caller, while the payload and message
 * methods derive fresh ones. Beacon and GPS notifications carry both a tap broadcast and a
 * dismissal broadcast, each aimed at its own receiver.
 */
package co.norvirel.mywallet.notification;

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
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import co.norvirel.mywallet.LocationDetection.LocationClearPendingIntent;
import co.norvirel.mywallet.LocationDetection.LocationPendingIntent;
import co.norvirel.mywallet.MainAppActivity;
import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.Util.NumberNotificationUtil;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationCenter {

    public static int LOCATION_ID = -4;

    private static AtomicInteger counter;


    /**
     * Shows a beacon notification. A tap broadcasts the UUID and pass id to
     * NotificationDetailBeaconReceiver, and dismissal sends the UUID to
     * NotificationClearBeaconReceiver, which deletes the matching pending beacon row. The caller's
     * counter is both request code and notification id, so reusing a counter replaces the earlier
     * notification.
     */
    public void setNotificationDataeacon(Context context, String heading, String contect, int counter, String UUID, String passID) {
        String channelId = "channel_id";
        Intent intent = new Intent(context, NotificationDetailBeaconReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NotificationDetailBeaconReceiver.KEY_UUID, UUID);
        intent.putExtra(NotificationDetailBeaconReceiver.KEY_PASS_ID, passID);

        // FLAG_UPDATE_CURRENT: a PendingIntent with this request code and target takes the new
        // extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, counter, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Same request code as the tap intent, but a different target class, so the two
        // PendingIntents do not overwrite each other.
        Intent clearPendingIntent = new Intent(context, NotificationClearBeaconReceiver.class);
        clearPendingIntent.putExtra(NotificationClearBeaconReceiver.KEY_UUID, UUID);
        PendingIntent mClearIntent = PendingIntent.getBroadcast(context, counter, clearPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(heading)
                        .setContentText(contect)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setDeleteIntent(mClearIntent)
                        .setSmallIcon(getIconNotification())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contect))
                        .setColor(Color.BLUE)
                        .setLights(Color.GRAY, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "channel_name";
            // Re-creating an existing channel is allowed; Android then keeps its stored light,
            // vibration and badge settings, so these values only matter the first time channel_id
            // is created.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel description");
            channel.setShowBadge(false);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(counter /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Shows a pass notification with the pass's own image as the large icon; a tap opens
     * PassDetailSuperActivity for the pass id.
     */
    public void setNotificationPayLoad(Context context, final PassModel passModel, String contect) {

        // A random value from 0 to 9,999,999 is added to the pass-derived number, so successive
        // payloads for one pass usually get separate notifications rather than replacing each
        // other.
        int counter = NumberNotificationUtil.getNumberNotification(passModel) + new Random().nextInt(10000000);
        String passPath = PassHelper.getLocalizeFile(passModel.getPath_file());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The icon falls back from icon.png to strip.png to logo.png, then to the launcher icon;
        // the result of getLocalizeFile is joined directly with the file name.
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


        String channelId = "channel_id";
        Intent intent = new Intent(context, PassDetailSuperActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_PASS_ID", passModel.getPass_id());
        intent.putExtra("KEY_REGISTER", "");
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with this request code before
        // creating the new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, counter, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(passModel.getOrganizationname())
                        .setContentText(contect)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(newIcon)
                        .setSmallIcon(getIconNotification())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contect))
                        .setColor(Color.BLUE)
                        .setLights(Color.GRAY, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "channel_name";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel description");
            channel.setShowBadge(false);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(counter /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Shows a plain message whose tap brings MainAppActivity forward; its id comes from the
     * current time, so calls at different moments normally add new notifications.
     */
    public void setNotificationDataPayLoad(Context context, String heading, String contect) {
        String channelId = "channel_id";
        int counter = getNumberNotificationMessage();
        Intent intent = new Intent(context, MainAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, counter /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(heading)
                        .setContentText(contect)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(getIconNotification())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contect))
                        .setColor(Color.BLUE)
                        .setLights(Color.GRAY, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "channel_name";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel description");
            channel.setShowBadge(false);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(counter /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Shows a location notification for a pass. The tap and the dismissal both broadcast the
     * location id as a string together with the pass id, to LocationPendingIntent and
     * LocationClearPendingIntent respectively.
     */
    public void setNotificationGPS(Context context, String contect, PassModel passModel, int locationId) {
        String channelId = "channel_id";
        String heading = passModel.getOrganizationname();
        Intent intent = new Intent(context, LocationPendingIntent.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LocationPendingIntent.KEY_LOCATION_NUMBER, String.valueOf(locationId));
        intent.putExtra(LocationPendingIntent.KEY_PASS_ID, passModel.getPass_id());
        // FLAG_UPDATE_CURRENT: an existing PendingIntent for the same receiver and request code
        // takes the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, locationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent clearPendingIntent = new Intent(context, LocationClearPendingIntent.class);
        clearPendingIntent.putExtra(LocationClearPendingIntent.KEY_LOCATION_NUMBER, String.valueOf(locationId));
        clearPendingIntent.putExtra(LocationClearPendingIntent.KEY_PASS_ID, passModel.getPass_id());
        // Shares locationId as request code with the tap intent; the different target class keeps
        // the two PendingIntents apart.
        PendingIntent mClearIntent = PendingIntent.getBroadcast(context, locationId, clearPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(heading)
                        .setContentText(contect)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setDeleteIntent(mClearIntent)
                        .setSmallIcon(getIconNotification())
                        .setColor(Color.BLUE)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contect))
                        .setLights(Color.GRAY, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "channel_name";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel description");
            channel.setShowBadge(false);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        // Because locationId is the notification id, a second alert for the same location replaces
        // the first.
        notificationManager.notify(locationId /* ID of notification */, notificationBuilder.build());
    }

    /**
     * API 21 and 22 get a separate small icon; every other version uses the launcher icon.
     */
    private Integer getIconNotification() {


        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return R.mipmap.ic_launcherv5;
        }
        return R.mipmap.ic_launcher;

    }

    /**
     * Builds an id from the clock: the date as yyyyMMdd and the time as hhmmssSS are each parsed
     * as integers and added. At 03:07:09 with 45 ms the time part is 03070945, that is 3070945,
     * which is added to the eight-digit date value. hh is the 12-hour clock and SS prints
     * milliseconds with at least two digits, so the time part stays at or below 125959999 and the
     * sum fits in an int.
     */
    private int getNumberNotificationMessage() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat(
                "yyyyMMdd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("hhmmssSS");

        String dateString = simpleDateFormatDate.format(date);
        String stringTime = sdfTime.format(date);
        int number = Integer.parseInt(dateString) + Integer.parseInt(stringTime);
        MyLog.w("NOTI", "Number : " + number);
        return number;
    }
}
