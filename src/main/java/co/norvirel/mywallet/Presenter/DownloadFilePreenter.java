/*
 * Saves an HTTP response body to a file and unzips it into a folder, reporting the result through
 * DownloadFileCallback. DownloadFile hands the body to saveFile, which writes it on an io thread.
 * On a true result, the main thread continues into getExtractFile, which checks every archive
 * entry's resolved path against the target folder before unzipping. onDownloadSuccess fires only
 * after both writing and extraction return true; a false result from either step, or an error
 * during extraction, fires onDownloasFail.
 */
package co.norvirel.mywallet.Presenter;

import co.norvirel.mywallet.Util.MyLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DownloadFilePreenter {
    private static final String TAG = DownloadFilePreenter.class.getName();
    private DownloadFileCallback downloadFileCallback;

    public DownloadFilePreenter(DownloadFileCallback downloadFileCallback) {
        this.downloadFileCallback = downloadFileCallback;
    }

    /**
     * pathFile is first the zip destination and later the archive to read; pathFolder receives the
     * extracted contents.
     */
    public void DownloadFile(Response<ResponseBody> response, String pathFolder, String pathFile) {
        saveFile(response.body(), pathFolder, pathFile);
    }

    private void saveFile(final ResponseBody body, final String pathFolder, final String pathFile) {
        // The write runs on an io thread, and its boolean result is observed on the main thread.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return writeResponseBodyToDisk(body, pathFile);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean isSuccess) {
                MyLog.w(TAG, "save file onNext : " + isSuccess);
                // Extraction starts only after the write has finished and its streams are closed.
                if (isSuccess) {
                    getExtractFile(pathFolder, pathFile);
                } else {
                    downloadFileCallback.onDownloasFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                MyLog.w(TAG, "save file onError : " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void getExtractFile(final String pathFolder, final String pathFile) {
        // extractFile runs on an io thread; the result is delivered on the main thread.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return extractFile(pathFolder, pathFile);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean b) {
                        if (b) {
                            downloadFileCallback.onDownloadSuccess();
                        } else {
                            downloadFileCallback.onDownloasFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.w(TAG, "extract file onError : " + e.getMessage());
                        downloadFileCallback.onDownloasFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies the body stream to path in 4096-byte chunks. It returns true after a flush and false
     * on any IOException from reading or writing.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String path) {
        try {
            File file = new File(path);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the length is unknown; the value only feeds the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    // read returns -1 at the end of the stream; any other count, even one smaller
                    // than the buffer, is written exactly.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    MyLog.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The whole archive is checked before anything is unzipped, so a single entry outside the
     * folder stops extraction entirely; any exception also yields false.
     */
    private boolean extractFile(String pathFolder, String pathFile) {
        try {
            if (!entriesStayInFolder(pathFolder, pathFile)) {
                MyLog.w(TAG, "extract file : entry outside of folder " + pathFolder);
                return false;
            }
            ZipArchive.unzip(pathFile, pathFolder, "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves each entry name against the canonical folder and requires the result to be the
     * folder itself or to lie under it.
     */
    private boolean entriesStayInFolder(String pathFolder, String pathFile) throws IOException {
        File base = new File(pathFolder).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as "/data/xy" from passing as inside
        // "/data/x".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zipFile = new ZipFile(pathFile);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // Example: base "/data/x" with entry "../y" resolves to "/data/y" and fails, while
                // entry "a/b" gives "/data/x/a/b" and passes. getCanonicalPath also resolves
                // symbolic links that exist on disk.
                String target = new File(base, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(basePath) && !target.startsWith(basePrefix)) {
                    return false;
                }
            }
        } finally {
            // Closed in finally, so an early false return or an exception does not leave the
            // archive open.
            zipFile.close();
        }
        return true;
    }

    public interface DownloadFileCallback {
        void onDownloadSuccess();

        void onDownloasFail();
    }
}
