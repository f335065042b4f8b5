/*
 * Receives Firebase Cloud Messaging messages and token refreshes, and carries out pass-type
 * updates itself instead of handing them to a single presenter. Topic subscription, notification
 * display, queueing and token upload follow the same paths as FcmMessagingService. A queued pass
 * type is processed in four steps: doingMessage looks up its stored passes,
 * GetSerialnumberPresenter returns serial numbers, each auto-update pass is downloaded by
 * DownloadPassPresenter, and each download is parsed by PassJsonPresenter. After parsing, the pass
 * is written to the database, its files are checked and a notification may be posted. The fields
 * passList, passModel, passCount and passTypeId carry the current type's progress across these
 * asynchronous callbacks. Because only the queue head runs, one type's downloads are in flight at
 * a time; at the end the head is cleared and the pass list is told to reload.
 */
package co.norvirel.mywallet.fcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.norvirel.mywallet.Presenter.CheckFilePresenter;
import co.norvirel.mywallet.Presenter.DownloadPassPresenter;
import co.norvirel.mywallet.Presenter.GetNotificationPresenter;
import co.norvirel.mywallet.Presenter.GetSerialnumberPresenter;
import co.norvirel.mywallet.Presenter.NotificationPresenter;
import co.norvirel.mywallet.Presenter.PassJsonPresenter;
import co.norvirel.mywallet.Presenter.SendFCMtokenPresenter;
import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.MessageListModel;
import co.norvirel.mywallet.model.MessageModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.notification.NotificationCenter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements four callback interfaces, so the serial-number, token, download and JSON-parsing
 * presenters all report back to this service instance.
 */
public class FcmMessagingService_backup extends FirebaseMessagingService implements GetSerialnumberPresenter.getSerialnumber, SendFCMtokenPresenter.SendToken, DownloadPassPresenter.DownloadPassPresenterCallback, PassJsonPresenter.OnPassJsonCallback {

    private final String TAG = "punpop_log" + FcmMessagingService_backup.class.getName();
    private GetSerialnumberPresenter getSerialnumberPresenter;
    /**
     * The passes of the type being processed. It is replaced by doingMessage and by the
     * serial-number callbacks, and startDownload then walks it by passCount.
     */
    private List<PassModel> passList = null;
    private DownloadPassPresenter downloadPassPresenter;
    /**
     * The stored pass whose download is in flight; the download and parse callbacks read its id,
     * dates, flags and file path.
     */
    private PassModel passModel;
    private PassJsonPresenter passJsonPresenter;
    /**
     * Holds -1 when no download has started. startDownload increments it before reading, so the
     * first pass used is index 0.
     */
    private int passCount = -1;
    private boolean doing = false;
    private SendFCMtokenPresenter fcMtokenPresenter;
    private List<PassModel> passListTemp = null;
    private DatabasePassHelper passDB;
    private MyLog myLog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private int passTokenCount = -1;
    private List<String> webServiceURL;
    private List<String> webServiceURLUpdate;
    private String androidId = "";
    private String registerId = "";
    private final Context context = this;
    /**
     * The pass type of the current download run, kept so the callbacks can continue the same run
     * and tag their log events.
     */
    private String passTypeId;
    private AppPreference appPreference;
    private MessageListModel messageListModel;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        myLog = new MyLog();
        myLog.event(context, "FCM in", "i", "", "onMessageReceived", "");
        appPreference = new AppPreference(FcmMessagingService_backup.this);
        // The download and parse presenters are created per message with this service as callback,
        // so each reports back into startDownload's loop.
        downloadPassPresenter = new DownloadPassPresenter(FcmMessagingService_backup.this);
        passJsonPresenter = new PassJsonPresenter(FcmMessagingService_backup.this);
        messageListModel = MessageListModel.getInstant();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> payload = remoteMessage.getData();
        Log.w(TAG, "-------- FCM ---------");
        passDB = new DatabasePassHelper(this);
        MyLog.w(TAG, "payload : " + payload);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The same precedence applies as in FcmMessagingService: "pass_type_identify", then
        // "text", then the notification block.
        if (payload.containsKey("pass_type_identify")) {
            String pass_type_identify = payload.get("pass_type_identify");
            if (pass_type_identify.equals("sub_topics")) {
                String topic = "mywallet";
                if (payload.containsKey("topic_name"))
                    topic = payload.get("topic_name");
                myLog.event(this, "subscribe topic", "i", "", "sub_topics", "");
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                MyLog.w(TAG, "subscribeToTopic : " + task.isSuccessful());
                            }
                        });

            } else {
                myLog.event(this, "push_update", "i", "", "", pass_type_identify);
                CheckListMessage(pass_type_identify);
            }
        } else {
            if (payload.containsKey("text")) {
                myLog.event(this, "push_noti", "i", "title : " +
                        payload.get("title") + " text : " + payload.get("text"), "", "");
                MyLog.w(TAG, "TEXT : " + payload.get("text"));
                new NotificationCenter().setNotificationDataPayLoad(FcmMessagingService_backup.this,
                        payload.get("title"), payload.get("text"));
            } else {
                if (notification != null) {
                    myLog.event(this, "push_noti", "i", "title : " +
                            notification.getTitle() + " text : " + notification.getBody(), "", "");
                    new NotificationCenter().setNotificationDataPayLoad(FcmMessagingService_backup.this,
                            notification.getTitle(), notification.getBody());
                }
            }
        }
    }

    // Queues the update while earlier ones are still pending.
    private void CheckListMessage(String pass_type_identify) {
        MyLog.w(TAG, "CheckListMessage : " + pass_type_identify);
        // Appends the type while the queue is non-empty; it starts work only when the queue is
        // empty and no run is marked as active.
        if (messageListModel.getMessageModelList().size() > 0) {
            MyLog.w(TAG, "CheckListMessage : " + messageListModel.getMessageModelList().size());
            saveMessage(pass_type_identify);
        } else {
            checkDoing(pass_type_identify);
        }

    }

    private void checkDoing(String pass_type_identify) {
        MyLog.w(TAG, "checkDoing");
        if (!doing) {
            doing = true;
            // the running type heads the list until clearMessage drops it
            saveMessage(pass_type_identify);
            doingMessage(pass_type_identify);
        } else {
            saveMessage(pass_type_identify);
        }
    }

    private void saveMessage(String pass_type_identify) {
        // The stored index is the list size before the add, for example 0 for the first entry.
        messageListModel.getMessageModelList().add(
                new MessageModel(pass_type_identify, messageListModel.getMessageModelList().size()));
    }

    // Drops the finished entry and starts the next queued update, if any.
    private void clearMessage(String pass_type_identify) {
        // The argument is not used; the finished run is always the head entry.
        MyLog.w(TAG, "clearMessage : " + messageListModel.getMessageModelList().size());
        if (messageListModel.getMessageModelList().size() > 0) {
            messageListModel.getMessageModelList().remove(0);
            if (messageListModel.getMessageModelList().size() > 0)
                doingMessage(messageListModel.getMessageModelList().get(0).getMessage());
            else {
                doing = false;
            }
        } else {
            doing = false;
        }
    }

    private void doingMessage(String pass_type_identify) {
        // Replaces passList. The serial-number presenter then reports back through one of the
        // getSerialNumber callbacks below; with no stored pass of the type the queue moves on.
        passList = passDB.SelectPassTypeIdentifierGroupByWebServideURL(pass_type_identify);
        // With no stored passes of this type there is nothing to fetch, so the queue advances at
        // once.
        if (passList != null) {
            getSerialnumberPresenter = new GetSerialnumberPresenter(FcmMessagingService_backup.this);
            getSerialnumberPresenter.getSerialNumByAllPasstype(this, passList, passDB);
        } else {
            clearMessage(pass_type_identify);
        }
    }

    /**
     * Logs every serial number joined by " | ". A non-empty list replaces passList and starts
     * downloading from the current passCount.
     */
    @Override
    public void getSerialNumberSuccessNew(List<PassModel> passModelList, String pass_type_identify) {
        MyLog.w(TAG, "passModelList size : " + passModelList.size());
        String str = "";
        for (PassModel pass : passModelList)
            str += pass.getSerialnumber() + " | ";
        myLog.event(this, "get_serial", "i",
                "passModelList size : " + passModelList.size() + " serial : " + str, "getSerialNumberSuccessNew", pass_type_identify);
        if (passModelList.size() > 0) {
            this.passList = passModelList;
            if (this.passList != null) {
                startDownload(FcmMessagingService_backup.this, pass_type_identify);
            }
        }
    }

    @Override
    public void getSerialNumberSuccess(List<String> strings, String pass_type_identify) {
        // An empty list means no pass of this type needs updating, so the queue moves on (see the
        // else branch).
        if (strings.size() > 0) {
            MyLog.w(TAG, "Number of pass : " + strings.size());
            String query = "";
            // Builds an SQL list of quoted serial numbers: ('a','b',...)
            query = "(";
            for (int i = 0; i < strings.size(); i++) {
                // Doubles embedded single quotes, so the serials ["A1", "B'2"] become
                // ('A1','B''2'). The trailing comma is cut off below before the closing
                // parenthesis.
                query += "'" + String.valueOf(strings.get(i)).replace("'", "''") + "',";
            }
            query = query.substring(0, query.length() - 1);
            query += ")";
            // Re-reads the stored passes matching the type and the returned serials, so only those
            // are downloaded.
            passList = passDB.SelectPassTypeIdentifierANDSerialNumber(query, pass_type_identify);
            if (passList != null) {
                startDownload(FcmMessagingService_backup.this, pass_type_identify);
            } else {
                clearMessage(pass_type_identify);
            }
        } else {
            clearMessage(pass_type_identify);
        }
    }

    @Override
    public void getSerialNumberFail(String error, String pass_type_identify) {
        // A failed serial lookup drops this type and moves the queue on.
        clearMessage(pass_type_identify);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Downloads the passes in passList one after another; each callback calls back in for the next one.
    private void startDownload(final Context context, final String passTypeIdentify) {
        this.passTypeId = passTypeIdentify;
        boolean isAutoUpdate = false;
        // The counter is incremented first, so each call, including the recursive ones, moves to
        // the next pass in passList.
        passCount++;
        try {
            if (passCount < passList.size()) {
                passModel = passList.get(passCount);
                if (passModel != null) {
                    // Passes without auto-update are skipped by recursing straight to the next
                    // index; a long run of skipped passes deepens the call stack one frame per
                    // pass.
                    isAutoUpdate = passModel.getIs_auto_update();
                    if (isAutoUpdate) {
                        // Built from the stored pass: with base URL "base", format version 1, type
                        // "T" and serial "S", this gives "base/v1/passes/T/S". No separator check
                        // is done here, unlike sendRequest.
                        String url = passModel.getWebServiceURL() + "/v" + passModel.getFormatversion() + "/passes/" + passModel.getPasstypeidentifier() + "/" + passModel.getSerialnumber();
                        downloadPassPresenter.onDownloadOldPass(context, url, passModel);
                    } else {
                        startDownload(context, passTypeId);
                    }
                } else {
                    myLog.event(this, "FCM_Log", "e", "passModel == null", "startDownload", passTypeIdentify);
                    startDownload(context, passTypeId);
                }
            } else {
                // The counter is reset before clearMessage, because clearMessage may start the
                // next type at once and that run must begin again from index 0.
                passCount = -1;
                clearMessage(passTypeIdentify);
                // Tells the main screen to reload its pass list once all passes of this type have
                // been handled.
                Intent intent = new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_RELOAD_LIST");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                MyLog.w(TAG, "Stop Download");
            }
        } catch (Exception ex) {
            // Any exception, for example from a getter, abandons the remaining passes of this type
            // and moves the queue on.
            passCount = -1;
            myLog.event(this, "FCM_Log", "e", ex.getMessage(), "startDownload", passTypeIdentify);
            clearMessage(passTypeIdentify);
        }
    }

    @Override
    public void onDownloadPassPresenterSuccess(String res, String path) {
        // Formats the update time in local time as "yyyy-MM-dd HH:mm:ss", for example "2000-01-31
        // 13:05:09".
        DateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTime = date.format(new Date());
        // Passes the stored pass's id, created date, category and flags to the parser, so the
        // parsed pass keeps them and takes the new time as its update time.
        passJsonPresenter.onParseJson(res, passModel.getPass_id(), passModel.getCreatedDate(), currentDateTime, passModel.getCategoryId(), passModel.getIs_auto_update(), passModel.getIs_allow_notification(), passModel.getIs_suggest_lock_screen());
    }

    @Override
    public void onDownloadPassPresenterFail(String res) {
        // A failed download skips only this pass; the loop continues with the next one.
        myLog.event(this, "FCM_Log", "e", res, "onDownloadPassPresenterFail", passTypeId);
        startDownload(FcmMessagingService_backup.this, passTypeId);
    }

    @Override
    public void onPassJsonSuccess(PassModel passModel) {
        // The parameter passModel is the newly parsed pass, while this.passModel is the stored
        // one; a result above -1 is taken as a successful database update.
        long upadatepass = passDB.UpdatePassFromnewPass(passModel);
        if (upadatepass > -1) {
            myLog.event(this, "FCM_Log", "i", "org_name : " + passModel.getOrganizationname() + " serial : " + passModel.getSerialnumber(), "onPassJsonSuccess", passTypeId);
            // The voided flag is read from the stored pass. File checking and notification run
            // only when that flag is false.
            if (!this.passModel.getVoided()) {
                CheckFilePresenter onCheckFile = new CheckFilePresenter(new CheckFilePresenter.OnCheckFile() {
                    @Override
                    public void onCheckSuccess() {
                        // Whether to notify is decided by the stored pass's setting. Inside the
                        // callbacks below, passModel refers to the newly parsed pass.
                        if (FcmMessagingService_backup.this.passModel.getIs_allow_notification()) {
                            GetNotificationPresenter getNotification = new GetNotificationPresenter(new GetNotificationPresenter.OnNotificationCallback() {
                                @Override
                                public void onNotificationSuccess(String message) {
                                    NotificationPresenter notificationPresenter = new NotificationPresenter();
                                    notificationPresenter.setNotification(FcmMessagingService_backup.this, passModel, message, "KEY_NOTOFOCATION_UPDATE");
                                    myLog.event(context, "FCM_Log", "i", "org_name : " + passModel.getOrganizationname() + " serial : " + passModel.getSerialnumber(), "onNotificationSuccess", passTypeId);
                                }

                                @Override
                                public void onNotificationFail() {
                                    myLog.event(context, "FCM_Log", "i", "org_name : " + passModel.getOrganizationname() + " serial : " + passModel.getSerialnumber(), "onNotificationFail", passTypeId);
                                }
                            });
                            getNotification.getNotification(passModel);
                        }
                    }

                    @Override
                    public void onCheckFial() {
                        myLog.event(context, "FCM_Log", "i", "org_name : " + passModel.getOrganizationname(), "onCheckFial", passTypeId);
                        MyLog.w(TAG, "Notification Fail");
                    }
                });
                // The call receives the stored id, then the old and new file paths, then both
                // models.
                onCheckFile.checkFilepath(this.passModel.getPass_id(),
                        this.passModel.getPath_file(), passModel.getPath_file(), this.passModel, passModel);
                MyLog.w(TAG, "getNotification : " + this.passModel.getVoided());
            }
            // Removes the stored pass's old file directory once checkFilepath returns. This step
            // runs whether or not the pass was voided.
            File delete = new File(this.passModel.getPath_file());
            FileUtil fileUtil = new FileUtil(delete);
            fileUtil.deleteRecursive();
            // The pass-detail screen is told to refresh this pass only when that preference holds
            // a non-empty value.
            if (!appPreference.getValueString(AppPreference.PREF_OPEN_HOMESUPER_ACTIVITY).equals("")) {
                Intent intent = new Intent("PASS_DETAIL_ACTION").putExtra("KEY_PASS_ID", this.passModel.getPass_id());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            // Continues with the next pass of the same run.
            startDownload(FcmMessagingService_backup.this, passTypeId);
        } else {
            myLog.event(context, "FCM_Log", "e", "upadatepass sqllite fail :" + passModel.getOrganizationname(), "onPassJsonSuccess", passTypeId);
            // When the database update fails, the newly parsed pass's files are deleted and the
            // loop continues; the stored pass is left untouched.
            File delete = new File(passModel.getPath_file());
            FileUtil fileUtil = new FileUtil(delete);
            fileUtil.deleteRecursive();
            startDownload(FcmMessagingService_backup.this, passTypeId);
        }
    }

    @Override
    public void onPassJsonFail() {
        myLog.event(context, "FCM_Log", "e", "", "onPassJsonFail", passTypeId);
        // A parse failure skips only this pass.
        startDownload(FcmMessagingService_backup.this, passTypeId);
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        passTokenCount = -1;
        registerId = newToken;
        // Stored before any server is contacted, and stored again in SendTokenSuccess.
        AppPreference.getInstance(FcmMessagingService_backup.this).setValueString(AppPreference.REGISTER_ID, registerId);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        fcMtokenPresenter = new SendFCMtokenPresenter(this);
        List<PassModel> passModelList = new DatabasePassHelper(FcmMessagingService_backup.this).SelecAlltPass("");
        myLog = new MyLog();
        myLog.event(context, "FCM_Log", "i", "newToken : " + newToken, "onNewToken", "all");
        webServiceURL = new ArrayList<>();
        if (passModelList != null && passModelList.size() > 0) {
            // Seeds the list so each distinct web service URL is collected once; for example, [a,
            // b, a] gives [a, b].
            webServiceURL.add(passModelList.get(0).getWebServiceURL());
            // Collect each distinct web service URL once.
            for (PassModel pass : passModelList) {
                boolean isSame = false;
                for (String web : webServiceURL) {
                    if (web.equals(pass.getWebServiceURL()))
                        isSame = true;
                }
                if (!isSame)
                    webServiceURL.add(pass.getWebServiceURL());
            }
            sendRequest();
        }
    }

    private void sendRequest() {
        List<String> web = new ArrayList<>();
        for(String url : webServiceURL){
            // "base" and "base/" both become "base/v1/updateToken". A pass without a web service
            // has none to send to.
            if (TextUtils.isEmpty(url))
                continue;
            // Adds the "/" separator only when it is missing, so "base" and "base/" both give
            // "base/v1/updateToken".
            if(url.substring(url.length()-1,url.length()).equals("/"))
                url+="v1/updateToken";
            else
                url+="/v1/updateToken";
            web.add(url);
        }
        // Sends the token to every collected endpoint in one call; the result arrives through
        // SendTokenSuccess or SendTokenFail.
        fcMtokenPresenter.onFCMtokenKey(this, web, registerId, 2125);
    }

    @Override
    public void SendTokenSuccess(List<String> response) {
        myLog.event(context, "FCM_Log", "i", "Response : " + response, "SendTokenSuccess", "All");
        MyLog.w(TAG, "Response : " + response);
        AppPreference.getInstance(FcmMessagingService_backup.this).setValueString(AppPreference.REGISTER_ID, registerId);
    }

    @Override
    public void SendTokenFail(List<String> error) {
        // Failures are only logged; the token remains stored from onNewToken.
        MyLog.w(TAG, "Error : " + error);
    }
}
