/*
 * Asks each stored pass's web service for a newer version, one pass at a time, and replaces the
 * stored pass when the download parses. onRequestUpdate loads all passes, reports 0 of N, and
 * after a 2-second delay calls checkPassCount, which advances passCount and downloads the next
 * pass. Every download or parse outcome calls checkPassCount again, so the chain runs until the
 * list ends or cancekRequest clears req. passCount is the shared cursor the callbacks use to find
 * the stored pass behind the current result.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.os.Handler;

import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RequestUpdatePresenter implements DownloadPassPresenter.DownloadPassPresenterCallback,
        PassJsonPresenter.OnPassJsonCallback {

    private String TAG = RequestUpdatePresenter.class.getName();
    private RequestUpdateCallback requestUpdateCallback;
    private DatabasePassHelper passDB;
    private List<PassModel> passModelList;
    private DownloadPassPresenter downloadPassPresenter;
    private PassJsonPresenter passJsonPresenter;
    /**
     * Set to -1 at each start so the first checkPassCount moves it to index 0.
     */
    private int passCount = -1;
    /**
     * Cleared by cancekRequest and read only when moving to the next pass, so a download already
     * under way still completes.
     */
    private boolean req = true;
    private Context context;

    public RequestUpdatePresenter(RequestUpdateCallback requestUpdateCallback) {
        this.requestUpdateCallback = requestUpdateCallback;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. A null or empty list ends at once with RequestUpdateCompile and posts no delayed
     * start.
     */
    public void onRequestUpdate(Context context) {
        req = true;
        passCount = -1;
        this.context = context;
        passDB = new DatabasePassHelper(context);
        passModelList = passDB.SelecAlltPass("");
        if (passModelList != null) {
            if (passModelList.size() > 0) {
                requestUpdateCallback.onRequestUpdateSuccess(0, passModelList.size());
                final Runnable doRequest = new Runnable() {
                    @Override
                    public void run() {
                        checkPassCount();
                    }
                };
                Handler h = new Handler();
                h.postDelayed(doRequest, 2000);
            } else {
                requestUpdateCallback.RequestUpdateCompile();
            }
        } else {
            requestUpdateCallback.RequestUpdateCompile();
        }
    }

    /**
     * Example with three passes: 1/3, 2/3 and 3/3 are reported as each download starts, and the
     * fourth call sees passCount 3 and reports completion.
     */
    private void checkPassCount() {
        passCount++;
        if (passCount >= passModelList.size() || !req) {
            requestUpdateCallback.RequestUpdateCompile();
            return;
        }
        requestUpdateCallback.onRequestUpdateSuccess(passCount + 1, passModelList.size());
        startDownload(passModelList.get(passCount));
    }

    /**
     * Builds <webServiceURL>/v<formatversion>/passes/<passtypeidentifier>/<serialnumber>, adding
     * the slash only when the base lacks one. Base "S" or "S/" with version 1, identifier T and
     * serial N both give "S/v1/passes/T/N". An empty base leaves url empty, and the download is
     * still requested with it.
     */
    private void startDownload(PassModel model) {
        String url = "";
        String passUrl = model.getWebServiceURL();
        if (passUrl.length() > 0) {
            String lastChar = passUrl.substring(passUrl.length() - 1);

            if (lastChar.equals("/")) {
                url = passUrl + "v" + model.getFormatversion() + "/passes/" + model.getPasstypeidentifier() + "/" + model.getSerialnumber();
            } else {
                url = model.getWebServiceURL() + "/v" + model.getFormatversion() + "/passes/" + model.getPasstypeidentifier() + "/" + model.getSerialnumber();
            }
        }
        // A new DownloadPassPresenter is made for each pass, with this presenter as its callback.
        downloadPassPresenter = new DownloadPassPresenter(this);
        downloadPassPresenter.onDownloadOldPass(context, url, model);
    }

    @Override
    public void onDownloadPassPresenterSuccess(String pathFolder, String pathFile) {
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        passJsonPresenter = new PassJsonPresenter(this);
        // passCount still indexes the pass being processed. Only the updated time is set to now;
        // the created time, category and switches stay the stored pass's.
        PassModel oldPass = passModelList.get(passCount);
        passJsonPresenter.onParseJson(pathFolder, oldPass.getPass_id(),
                oldPass.getCreatedDate(),
                currentTime,
                oldPass.getCategoryId(),
                oldPass.getIs_auto_update(), oldPass.getIs_allow_notification(), oldPass.getIs_suggest_lock_screen());
    }

    @Override
    public void onDownloadPassPresenterFail(String errorMsg) {
        // A failed download only logs and moves on; the stored pass is left as it was.
        MyLog.w("UPDATE", "FAIL : " + errorMsg+" | OR"+passModelList.get(passCount).getOrganizationname());
        checkPassCount();
    }

    @Override
    public void onPassJsonSuccess(final PassModel passModel) {
        long updateCheck = passDB.UpdatePassFromnewPass(passModel);
        // Any result above -1 counts as a successful update here.
        if (updateCheck > -1) {
            MyLog.w("UPDATE", "Success : " + (passCount + 1));
            // CheckFilePresenter receives the stored and new paths and models. When it reports
            // success and the new pass allows notifications, the pass's notification message is
            // fetched and shown as an update notification.
            new CheckFilePresenter(new CheckFilePresenter.OnCheckFile() {
                @Override
                public void onCheckSuccess() {
                    if (passModel.getIs_allow_notification()) {
                        new GetNotificationPresenter(new GetNotificationPresenter.OnNotificationCallback() {
                            @Override
                            public void onNotificationSuccess(String message) {
                                new NotificationPresenter().setNotification(context, passModel, message,NotificationPresenter.KEY_NOTOFOCATION_UPDATE);
                            }

                            @Override
                            public void onNotificationFail() {

                            }
                        }).getNotification(passModel);
                    }
                }

                @Override
                public void onCheckFial() {

                }
            }).checkFilepath(passModel.getPass_id(), passModelList.get(passCount).getPath_file(),
                    passModel.getPath_file(), passModelList.get(passCount), passModel);
            // The stored pass's folder is removed right after checkFilepath is called; on a failed
            // update the newly parsed folder is removed instead.
            removePath(passModelList.get(passCount).getPath_file());
        } else {
            MyLog.w("UPDATE", "FAIL");
            removePath(passModel.getPath_file());
        }
        // Moves to the next pass whether or not the update worked.
        checkPassCount();
    }


    @Override
    public void onPassJsonFail() {
        checkPassCount();
    }

    private void removePath(String path) {
        File file = new File(path);
        new FileUtil(file).deleteRecursive();
    }

    public void cancekRequest(){
        req = false;
    }
    public interface RequestUpdateCallback {
        void onRequestUpdateSuccess(int passCount, int totalCount);

        void RequestUpdateCompile();
    }

}
