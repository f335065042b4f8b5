/*
 * The zipping runs as an RxJava Single on the io scheduler, and the result comes back on the main
 * thread to SharePassPresenterCallback. zipFolder walks the top level of the pass folder, skipping
 * the two archive copies, and addToZip recurses into subfolders so that nested files keep their
 * relative path.
 */
package co.norvirel.mywallet.Presenter;

import android.app.Activity;

import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.model.PassModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the extracted files of a pass back into <pass_id>.pkpass in the external files directory,
 * where the FileProvider can hand it to another app.
 */
public class SharePassPresenter {

    private static final String TAG = SharePassPresenter.class.getName();
    private SharePassPresenterCallback sharePassPresenterCallback;

    public SharePassPresenter(SharePassPresenterCallback sharePassPresenterCallback) {
        this.sharePassPresenterCallback = sharePassPresenterCallback;
    }

    public interface SharePassPresenterCallback {
        void SharePassPresenterSuccess(File file);
        void SharePassPresenterFail(String message);
    }

    public void onSharePass(final Activity activity, final PassModel passModel) {
        Single.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // FileOutputStream replaces any earlier <pass_id>.pkpass at this place, so sharing
                // the same pass again rebuilds the archive.
                File file = new File(activity.getExternalFilesDir(null), passModel.getPass_id() + ".pkpass");
                // An exception thrown here, including an IOException from zipping, ends the Single
                // in onError instead of onSuccess.
                zipFolder(new File(passModel.getPath_file()), passModel.getPass_id(), file);
                return file;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<File>() {
                    @Override
                    public void onSuccess(File file) {
                        sharePassPresenterCallback.SharePassPresenterSuccess(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.w(TAG, "onSharePass onError : " + e.getMessage());
                        sharePassPresenterCallback.SharePassPresenterFail(e.getMessage());
                    }
                });
    }

    /**
     * The pass folder also keeps the downloaded archive as <pass_id> and <pass_id>.pkpass; those
     * two are left out, everything else goes in with paths relative to the folder.
     */
    private void zipFolder(File folder, String pass_id, File target) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(target));
        try {
            // listFiles returns null when the path is not a readable folder; the loop then throws
            // NullPointerException, which also ends in onError.
            for (File file : folder.listFiles()) {
                if (!file.getName().equals(pass_id) && !file.getName().equals(pass_id + ".pkpass")) {
                    addToZip(zipOutputStream, file, file.getName());
                }
            }
        } finally {
            // Closing in finally writes the zip's central directory and releases the file even
            // when an entry fails, leaving a partial archive in that case.
            zipOutputStream.close();
        }
    }

    private void addToZip(ZipOutputStream zipOutputStream, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // Entry names join folder names with slashes, so en.lproj/pass.strings keeps its
            // folder; an empty folder adds no entry at all.
            for (File child : file.listFiles()) {
                addToZip(zipOutputStream, child, name + "/" + child.getName());
            }
            return;
        }
        // The entry must be opened before its bytes are written; closeEntry below ends it before
        // the next one starts.
        zipOutputStream.putNextEntry(new ZipEntry(name));
        InputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        zipOutputStream.closeEntry();
    }
}
