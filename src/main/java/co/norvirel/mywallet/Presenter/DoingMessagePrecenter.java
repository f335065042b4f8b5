/*
 * Updates passes for a list of pass type identifiers one at a time. The next
 * UpdatePassByPasstypeIdPresenter starts only after the previous one reports onUpdatePassFin. The
 * count field is the shared cursor into passList, and when it reaches the list size,
 * onCallbackDoingSuccess receives "Success".
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.Util.MyLog;

import java.util.List;

public class DoingMessagePrecenter implements UpdatePassByPasstypeIdPresenter.UpdatePassCallback {
    private static final String TAG = DoingMessagePrecenter.class.getName();
    private UpdatePassByPasstypeIdPresenter updatePassByPasstypeIdPresenter;
    private List<String> passUpdateId;
    private Context mContext;
    private List<String> passList;
    /**
     * Index of the pass type in progress; it starts at zero for each instance and only grows.
     */
    private int count = 0;
    private CallbackDoing callbackDoing;

    public DoingMessagePrecenter(CallbackDoing callbackDoing) {
        this.callbackDoing = callbackDoing;
    }

    public void doTask(Context mContext, List<String> passList) {
        this.mContext = mContext;
        this.passList = passList;
        startDoning();
    }

    private void startDoning() {
        // An empty list goes straight to success. Example: with two types, the finishes at count 0
        // and count 1 lead to success once count reaches 2.
        if (count < passList.size()) {
            MyLog.e(TAG, "startDoning passtype : " + passList.get(count));
            // A fresh presenter is created for each type, with this object as its callback.
            updatePassByPasstypeIdPresenter = new UpdatePassByPasstypeIdPresenter(mContext, this);
            updatePassByPasstypeIdPresenter.UpdatePass(passList.get(count));
        } else {
            callbackDoing.onCallbackDoingSuccess("Success");
        }
    }

    @Override
    public void onUpdatePassFin(String passType) {
        count++;
        MyLog.e(TAG, "onUpdatePassFin passtype : " + passType);
        startDoning();
    }

    public interface CallbackDoing {
        void onCallbackDoingSuccess(String message);

        void onCallbackDoingFail();
    }
}
