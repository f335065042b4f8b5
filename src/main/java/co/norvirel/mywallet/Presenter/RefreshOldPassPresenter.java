/*
 * Re-extracts every stored pass from its .pkpass archive into a fresh timestamped folder and
 * refreshes its database record from the result. onRefreshOldPass walks all passes, normalises the
 * archive name in each old folder, moves the archive into a new folder under the app's files
 * directory and starts one extraction per pass. The DownloadFilePreenter and PassJsonPresenter
 * callbacks then parse the extracted pass, update the record and remove the old folder. The
 * running counter ties these together: the refresh callback fires when it returns to zero, or
 * immediately when no extraction was started.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the callback for both its extraction presenter and its parse presenter, so their results
 * arrive on the methods below.
 */
public class RefreshOldPassPresenter implements DownloadFilePreenter.DownloadFileCallback, PassJsonPresenter.OnPassJsonCallback {

    private static final String TAG = RefreshOldPassPresenter.class.getName();

    private RefreshOldPassPresenterCallback refreshOldPassPresenterCallback;
    private DatabasePassHelper passDB;
    private DownloadFilePreenter downloadFilePreenter;
    private PassJsonPresenter passJsonPresenter;
    /**
     * destination and passModel are overwritten on each loop iteration, so onDownloadSuccess and
     * onPassJsonSuccess read the values of the most recently started pass.
     */
    private String destination = "";
    private PassModel passModel;
    /**
     * Extractions started and not yet ended; the callback fires once the last one ends.
     */
    private int running = 0;

    public RefreshOldPassPresenter(RefreshOldPassPresenter.RefreshOldPassPresenterCallback refreshOldPassPresenterCallback) {
        this.refreshOldPassPresenterCallback = refreshOldPassPresenterCallback;
    }

    /**
     * Starts one extraction for each pass whose folder can be listed. listFiles returns null when
     * the path is not a listable directory; such a path is deleted and skipped without changing
     * running.
     */
    public void onRefreshOldPass(Context context) {
        passDB = new DatabasePassHelper(context);
        List<PassModel> passModelList = passDB.SelecAlltPass("");
        downloadFilePreenter = new DownloadFilePreenter(this);
        passJsonPresenter = new PassJsonPresenter(this);

        for (PassModel model : passModelList) {
            String filePath = model.getPath_file();

            File dir = new File(filePath);
            File[] listFiles = dir.listFiles();
            if (listFiles == null){
                dir.delete();
                continue;
            }
            // Any file in the pass folder whose name contains the pass id and whose path lacks
            // ".pkpass" is renamed to <pass_id>.pkpass in the same folder, so the move below finds
            // the archive under one fixed name.
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].getName().contains(model.getPass_id())) {
                    if(!listFiles[i].getPath().contains(".pkpass")) {
                        File newFile = new File(model.getPath_file(), model.getPass_id() + ".pkpass");
                        if (!newFile.exists()) {

                        }
                        listFiles[i].renameTo(newFile);

                    }
                }
            }

            Date date = new Date();
            SimpleDateFormat sDate = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
            String dateName = sDate.format(date);
            final String folder = context.getFilesDir().getPath();

            // The new folder is the files directory plus the current time down to milliseconds,
            // with a trailing slash so file names can be appended directly.
            String destination = folder + "/" + dateName + "/";

            File newDir = new File(destination);
            if (!newDir.exists()) {
                newDir.mkdir();
            }

            File file = new File(destination, model.getPass_id() + ".pkpass");

            // An empty file is created at the target first, then the old archive is renamed onto
            // it; an IOException only prints its stack trace, and the extraction below starts
            // anyway.
            if (!file.exists()) {
                try {
                    file.createNewFile();

                    File rename_tmpFile = new File(model.getPath_file(), model.getPass_id() + ".pkpass");
                    rename_tmpFile.renameTo(file);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            this.passModel = model;
            this.destination = destination;
            // Raised before the extraction starts, so every later end callback has a matching
            // increment to undo.
            running++;
            downloadFilePreenter.getExtractFile(destination,file.getAbsolutePath());
        }
        // Zero here means the list was empty or every folder was skipped; no other callback would
        // then ever report completion.
        if (running == 0) {
            refreshOldPassPresenterCallback.onRefreshOldPassPresenterSuccess();
        }
    }

    /**
     * Parses an extracted pass through its own PassJsonPresenter with an anonymous callback and
     * does not touch running. After a positive database update the folder at oldPath is deleted
     * recursively; otherwise the destination path is deleted. The created date is passed as given,
     * the update time is now, and all three switches are set to true.
     */
    private void getPassModel(ArrayList<PassModel> passModelList, final String destination, String passId, String passCat, final String oldPath, String createDate) {
        new PassJsonPresenter(new PassJsonPresenter.OnPassJsonCallback() {
            @Override
            public void onPassJsonSuccess(PassModel model) {
                MyLog.w(TAG, "onPassJsonSuccess model : "+oldPath);
                MyLog.w(TAG, "onPassJsonSuccess new model : "+model.getPath_file());

                long i = passDB.UpdatePassFromnewPass(model);
                if (i > 0) {
                    File file = new File(oldPath);
                    boolean rm = new FileUtil(file).deleteRecursive();
                    if (rm) {
                        MyLog.w(TAG, "DELETE : TRUE");
                    } else {
                        MyLog.w(TAG, "DELETE : FALSE");
                    }
                    MyLog.w(TAG, "Deketet pass : "+file);

                } else {
                    File file = new File(destination);
                    file.delete();
                }
            }

            @Override
            public void onPassJsonFail() {
                MyLog.w(TAG, "onPassJsonFail model : ");
            }
        }).onParseJson(destination, passId, createDate,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), passCat, true, true, true);
    }


    @Override
    public void onDownloadSuccess() {
        // The update time uses 24-hour "yyyy-MM-dd HH:mm:ss". The created date, category and
        // switches are carried over from the stored record.
        String cutrrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // running is not decremented here; the matching decrement comes from onPassJsonSuccess or
        // onPassJsonFail.
        passJsonPresenter.onParseJson(destination, passModel.getPass_id(),
                passModel.getCreatedDate(), cutrrentTime,
                passModel.getCategoryId(), passModel.getIs_auto_update(),
                passModel.getIs_allow_notification(), passModel.getIs_suggest_lock_screen());

    }

    @Override
    public void onDownloasFail() {
        // A failed extraction ends that pass without any parsing.
        onPassEnded();
    }

    @Override
    public void onPassJsonSuccess(PassModel model) {
        // The old folder, taken from the stored record's path, is removed recursively only when
        // the update returns a positive count; otherwise the new destination path is deleted
        // instead.
        long i = passDB.UpdatePassFromnewPass(model);
        if (i > 0) {
            File file = new File(passModel.getPath_file());
            boolean rm = new FileUtil(file).deleteRecursive();
            if (rm) {
                MyLog.w(TAG, "DELETE : TRUE");
            } else {
                MyLog.w(TAG, "DELETE : FALSE");
            }
            MyLog.w(TAG, "Deketet pass : "+file);

        } else {
            File file = new File(destination);
            file.delete();
        }
        // Reached on both branches, so each parsed pass is counted as ended once.
        onPassEnded();
    }

    @Override
    public void onPassJsonFail() {
        onPassEnded();
    }

    /**
     * Counterpart to the increment in onRefreshOldPass; the callback fires on each arrival at
     * zero.
     */
    private void onPassEnded() {
        running--;
        if (running == 0) {
            refreshOldPassPresenterCallback.onRefreshOldPassPresenterSuccess();
        }
    }

    /**
     * Signals that every started extraction has ended, whichever way; there is no failure method.
     */
    public interface RefreshOldPassPresenterCallback {
        void onRefreshOldPassPresenterSuccess();
    }
}
