/*
 * Re-extracts stored passes one at a time into fresh timestamped folders and refreshes each
 * database record from the extracted contents. onResetPass loads all passes and calls onPass,
 * which prepares the archive of the pass at count and starts its extraction. The extraction and
 * parse callbacks all finish through onDownloasFail, which advances count and calls onPass again.
 * When count reaches the end it is reset to 0 and the success callback fires.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResetoldPassPresenter implements DownloadFilePreenter.DownloadFileCallback, PassJsonPresenter.OnPassJsonCallback {
    private ResetoldPassPresenterCallback resetoldPassPresenterCallback;
    private DownloadFilePreenter downloadFilePreenter;
    private DatabasePassHelper passDB;
    private PassJsonPresenter passJsonPresenter;
    private List<PassModel> passModelList;
    /**
     * Index of the pass in progress; reset to 0 only when a run ends, which lets onResetPass start
     * the next run from the first pass.
     */
    private int count = 0;
    private String TYPE_PKPASS = ".pkpass";
    /**
     * Together with destination_new, describes the pass in progress for the extraction and parse
     * callbacks.
     */
    private PassModel passModel_old;
    private Context context;
    private String destination_new = "";

    public ResetoldPassPresenter(ResetoldPassPresenterCallback resetoldPassPresenterCallback) {
        this.resetoldPassPresenterCallback = resetoldPassPresenterCallback;
    }

    public void onResetPass(Context context) {
        this.context = context;

        passDB = new DatabasePassHelper(context);
        downloadFilePreenter = new DownloadFilePreenter(this);
        passJsonPresenter = new PassJsonPresenter(this);

        passModelList = new ArrayList<>();
        passModelList = passDB.SelecAlltPass("");
        onPass();
    }

    private void onPass() {
        if (count >= passModelList.size()) {
            count = 0;
            resetoldPassPresenterCallback.onResetoldPassPresenterCallbackSuccess();
            return;
        }
        passModel_old = passModelList.get(count);

        String filePath = passModelList.get(count).getPath_file();

        File dir = new File(filePath);
        File[] listFiles = dir.listFiles();
        // listFiles returns null when the path is not a listable directory; the path is deleted
        // and the pass is skipped by advancing as if extraction failed.
        if (listFiles == null) {
            dir.delete();
            onDownloasFail();
        } else {
            // Files whose name contains the pass id but whose path lacks ".pkpass" are renamed to
            // <pass_id>.pkpass in the old folder, so the move below finds one fixed name.
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].getName().contains(passModel_old.getPass_id())) {
                    if (!listFiles[i].getPath().contains(TYPE_PKPASS)) {
                        File newFile = new File(passModel_old.getPath_file(), passModel_old.getPass_id() + TYPE_PKPASS);
                        if (!newFile.exists()) {

                        }
                        listFiles[i].renameTo(newFile);

                    }
                }
            }
            Date date = new Date();
            SimpleDateFormat sDate = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
            String datePath = sDate.format(date);
            final String folder = context.getFilesDir().getPath();
            destination_new = folder + "/" + datePath + "/";

            File newDir = new File(destination_new);
            if (!newDir.exists())

            {
                newDir.mkdir();
            }

            // An empty file is created at the new location, then the old archive is renamed onto
            // it; a failed create only prints the stack trace, and extraction still starts.
            File pkpssFile = new File(destination_new, passModel_old.getPass_id() + TYPE_PKPASS);
            if (!pkpssFile.exists()) {
                try {
                    pkpssFile.createNewFile();

                    File rename_tmpFile = new File(passModel_old.getPath_file(), passModel_old.getPass_id() + TYPE_PKPASS);
                    rename_tmpFile.renameTo(pkpssFile);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            downloadFilePreenter.getExtractFile(destination_new, pkpssFile.getAbsolutePath());
        }
    }

    @Override
    public void onDownloadSuccess() {
        String updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        passJsonPresenter.onParseJson(destination_new,
                passModel_old.getPass_id(),
                passModel_old.getCreatedDate(),
                updateTime,
                passModel_old.getCategoryId(),
                passModel_old.getIs_auto_update(),
                passModel_old.getIs_allow_notification(),
                passModel_old.getIs_suggest_lock_screen());
    }

    @Override
    public void onDownloasFail() {
        count++;
        onPass();
    }

    @Override
    public void onPassJsonSuccess(PassModel model) {
        long i = passDB.UpdatePassFromnewPass(model);
        // On a positive update the old folder path is passed to File.delete; on failure the new
        // destination path is. Either branch then advances to the next pass.
        if (i > 0) {
            File oldFile = new File(passModel_old.getPath_file());
            oldFile.delete();
            onDownloasFail();
        } else {
            File file = new File(destination_new);
            file.delete();
            onDownloasFail();
        }
    }


    @Override
    public void onPassJsonFail() {
        onDownloasFail();
    }

    /**
     * Fired once at the end of each run, after the last pass; there is no failure method.
     */
    public interface ResetoldPassPresenterCallback {
        void onResetoldPassPresenterCallbackSuccess();
    }
}
