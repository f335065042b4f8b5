/*
 * Receives Firebase Cloud Messaging messages and token refreshes for the wallet. Data messages
 * carrying "pass_type_identify" either subscribe the app to a topic or queue an update for that
 * pass type. Messages carrying "text", or a notification block, are shown through
 * NotificationCenter. Pass-type updates run one at a time through the list from
 * MessageListModel.getInstant(): its head is the update in progress, and
 * UpdatePassByPasstypeIdPresenter reports completion through onUpdatePassFin, which drops the head
 * and starts the next entry. A new token is stored in preferences and sent to the updateToken
 * endpoint of each distinct web service URL among the stored passes.
 */
package co.norvirel.mywallet.fcm;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import co.norvirel.mywallet.Presenter.SendFCMtokenPresenter;
import co.norvirel.mywallet.Presenter.UpdatePassByPasstypeIdPresenter;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.MessageListModel;
import co.norvirel.mywallet.model.MessageModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.notification.NotificationCenter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements both presenter callback interfaces, so the token and pass-update presenters report
 * their results back to this service instance.
 */
public class FcmMessagingService extends FirebaseMessagingService implements
        SendFCMtokenPresenter.SendToken, UpdatePassByPasstypeIdPresenter.UpdatePassCallback {

    private final String TAG = "punpop_log" + FcmMessagingService.class.getName();
    private SendFCMtokenPresenter fcMtokenPresenter;
    private DatabasePassHelper passDB;
    private MyLog myLog;
    private List<String> webServiceURL;
    private int passTokenCount;
    private String androidId;
    private String registerId = "";
    /**
     * Captures the service itself as a Context when the instance is built; the logging calls use
     * it.
     */
    private final Context context = this;
    private AppPreference appPreference;
    private UpdatePassByPasstypeIdPresenter updatePassByPasstypeId;
    private MessageListModel messageListModel;
    /**
     * Set when checkDoing starts an update and cleared by clearMessage once nothing is left to
     * run; while set, new pass types are only queued.
     */
    private boolean doing = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        myLog = new MyLog();
        myLog.event(context, "FCM in", "i", "", "onMessageReceived", "");

        // The presenter, preferences, queue and database helper are rebuilt on every message, so
        // these fields always refer to the objects made for the latest message.
        updatePassByPasstypeId = new UpdatePassByPasstypeIdPresenter(this, this);
        appPreference = new AppPreference(FcmMessagingService.this);
        messageListModel = MessageListModel.getInstant();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> payload = remoteMessage.getData();
        Log.w(TAG, "-------- FCM ---------");
        passDB = new DatabasePassHelper(this);
        MyLog.w(TAG, "payload : " + payload);
        // The checks run in a fixed order. A data "pass_type_identify" key wins over a "text" key,
        // and a "text" key wins over the notification block, so a message with both keys is
        // treated only as an update.
        if (payload.containsKey("pass_type_identify")) {
            String pass_type_identify = payload.get("pass_type_identify");
            // The value "sub_topics" is not a pass type but a command. The topic is "topic_name"
            // from the payload, or "mywallet" when that key is absent.
            if (pass_type_identify.equals("sub_topics")) {
                String topic = "mywallet";
                if (payload.containsKey("topic_name"))
                    topic = payload.get("topic_name");
                myLog.event(this, "subscribe topic", "i", "", "sub_topics", "");
                // The subscription runs asynchronously; its outcome is only logged, and the
                // message is not retried on failure.
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                MyLog.w(TAG, "subscribeToTopic : " + task.isSuccessful());
                            }
                        });

            } else {
                myLog.event(this, "push_update", "i", "", "", pass_type_identify);
                // Any other value is taken as a pass type identifier to update.
                CheckListMessage(pass_type_identify);
            }
        } else {
            if (payload.containsKey("text")) {
                myLog.event(this, "push_noti", "i", "title : " +
                        payload.get("title") + " text : " + payload.get("text"), "", "");
                MyLog.w(TAG, "TEXT : " + payload.get("text"));
                new NotificationCenter().setNotificationDataPayLoad(FcmMessagingService.this,
                        payload.get("title"), payload.get("text"));
            } else {
                // A message with neither a "text" key nor a notification block produces no
                // notification.
                if (notification != null) {
                    myLog.event(this, "push_noti", "i", "title : " +
                            notification.getTitle() + " text : " + notification.getBody(), "", "");
                    new NotificationCenter().setNotificationDataPayLoad(FcmMessagingService.this,
                            notification.getTitle(), notification.getBody());
                }
            }
        }
    }

    // Queues the update while earlier ones are still pending.
    private void CheckListMessage(String pass_type_identify) {
        MyLog.w(TAG, "CheckListMessage : " + pass_type_identify);
        // A non-empty list means an update is running or waiting, so the new type is only
        // appended. Example: A arrives on an empty list and starts, giving [A]; B then gives [A,
        // B]; when A finishes, clearMessage removes it and starts B.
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
            updatePassByPasstypeId.UpdatePass(pass_type_identify);
        } else {
            saveMessage(pass_type_identify);
        }
    }

    private void saveMessage(String pass_type_identify) {
        // Each entry records its type and the list size before the add, so the third queued entry
        // gets 2; positions are not renumbered when the head is removed.
        messageListModel.getMessageModelList().add(
                new MessageModel(pass_type_identify, messageListModel.getMessageModelList().size()));
    }

    // Drops the finished entry and starts the next queued update, if any.
    private void clearMessage(String pass_type_identify) {
        // The argument is not used: the head entry is always the one removed, because the running
        // update is always at the head.
        MyLog.w(TAG, "clearMessage : " + messageListModel.getMessageModelList().size());
        if (messageListModel.getMessageModelList().size() > 0) {
            messageListModel.getMessageModelList().remove(0);
            if (messageListModel.getMessageModelList().size() > 0)
                updatePassByPasstypeId.UpdatePass(messageListModel.getMessageModelList().get(0).getMessage());
            else {
                doing = false;
            }
        } else {
            doing = false;
        }
    }

    @Override
    public void onUpdatePassFin(String pass_type_identify) {
        // Called by the presenter when an update ends; this is what advances the queue.
        clearMessage(pass_type_identify);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        passTokenCount = -1;
        registerId = newToken;
        // The token is stored before any server is contacted, so it is kept even if sending fails;
        // SendTokenSuccess stores it again.
        AppPreference.getInstance(FcmMessagingService.this).setValueString(AppPreference.REGISTER_ID, registerId);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        fcMtokenPresenter = new SendFCMtokenPresenter(this);
        List<PassModel> passModelList = new DatabasePassHelper(FcmMessagingService.this).SelecAlltPass("");
        myLog = new MyLog();
        myLog.event(context, "FCM_Log", "i", "newToken : " + newToken, "onNewToken", "all");
        webServiceURL = new ArrayList<>();
        // With no stored passes there is no server to tell, and no request is sent.
        if (passModelList != null && passModelList.size() > 0) {
            // The first URL seeds the list, so the loop finds it already present. Example: URLs
            // [a, b, a] give [a, b].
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
        for (String url : webServiceURL) {
            // Adds the separator only when missing: "base" and "base/" both become
            // "base/v1/updateToken". A pass without a web service has none to send to.
            if (TextUtils.isEmpty(url))
                continue;
            // Compares the last character. A null URL is skipped by TextUtils.isEmpty above, so
            // only non-empty strings reach this line.
            if (url.substring(url.length() - 1, url.length()).equals("/"))
                url += "v1/updateToken";
            else
                url += "/v1/updateToken";
            web.add(url);
        }
        // One call carries every endpoint together with the new token; results come back through
        // SendTokenSuccess or SendTokenFail.
        fcMtokenPresenter.onFCMtokenKey(this, web, registerId, 2125);
    }

    @Override
    public void SendTokenSuccess(List<String> response) {
        myLog.event(context, "FCM_Log", "i", "Response : " + response, "SendTokenSuccess", "All");
        MyLog.w(TAG, "Response : " + response);
        AppPreference.getInstance(FcmMessagingService.this).setValueString(AppPreference.REGISTER_ID, registerId);
    }

    @Override
    public void SendTokenFail(List<String> error) {
        // On failure the error is only logged; the token stays stored from onNewToken.
        MyLog.w(TAG, "Error : " + error);
    }
}
