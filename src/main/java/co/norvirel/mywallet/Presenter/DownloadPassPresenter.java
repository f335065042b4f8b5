/*
 * Puts a .pkpass archive into its own folder under the app's internal files directory, unzips it
 * there and reports the outcome through DownloadPassPresenterCallback. The two download methods
 * enqueue a Retrofit call. A successful body goes to saveFile, which writes it to disk on an io
 * thread and then hands off to getExtractFile. onImportPass copies from a content Uri and calls
 * getExtractFile directly. getExtractFile unzips on an io thread, but only after checking that
 * every zip entry resolves inside the folder. It then looks for pass.json on the main thread.
 * Every failure path goes through fail, which hands the folder to FileUtil.deleteRecursive before
 * calling onDownloadPassPresenterFail.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.net.Uri;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiConstance;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.InputStreamUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.model.PassModel;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadPassPresenter {

    /**
     * Receives the single success or failure report of each operation; results that come from
     * extraction or from saving are delivered on the Android main thread.
     */
    private DownloadPassPresenterCallback downloadPassPresenterCallback;

    public DownloadPassPresenter(DownloadPassPresenterCallback downloadPassPresenterCallback) {
        this.downloadPassPresenterCallback = downloadPassPresenterCallback;
    }

    public interface DownloadPassPresenterCallback
    {
        void onDownloadPassPresenterSuccess(String pathfolder, String pathfile);
        void onDownloadPassPresenterFail(String error);
    }

    /**
     * Downloads into a folder named by pass_id, so repeated downloads of the same pass_id reuse
     * one folder, and a failure clears that whole folder. For example, files dir "/data/files" and
     * pass_id "abc" give "/data/files/abc/"; mkdir creates only that last level.
     */
    public void onDowloadPass(Context context, String passurlId, final String pass_id)
    {
        final String urlpath = context.getFilesDir().getPath() + "/" + pass_id + "/";
        File dir = new File(urlpath);
        if(!dir.exists()) {
            dir.mkdir();
        }

        // Creates an empty abc.pkpass placeholder; an IOException here is only printed, and the
        // network call still proceeds.
        File files = new File(urlpath,pass_id +".pkpass");
        if(!files.exists()) {
            try {
                files.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ApiService service = ApiClient.getClient(context).create(ApiService.class);

        Call<ResponseBody> call = service.downloadFileByUrl(passurlId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful())
                {
                    MyLog.w("response" , "isSuccessful");
                    // The body is written to a file named just pass_id, without an extension,
                    // inside the folder, and that path is what a success reports as pathfile.
                    DownloadFile( response, urlpath , urlpath + pass_id);
                }
                else {
                    fail(urlpath , response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                fail(urlpath , t.getMessage());
            }
        });
    }

    /**
     * Uses a folder named from the current time with the pattern yyyyMMdd_hhmmssSSS instead of the
     * pass id, so each call gets a fresh folder. hh is the 12-hour field, so 01:00 and 13:00
     * format alike, and only the minutes, seconds and milliseconds tell such calls apart.
     */
    public void onDownloadOldPass(Context context, String oldpassUrl, final PassModel passModel)
    {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
        String DAY = sdf.format(dt);

        final String urlpath = context.getFilesDir().getPath() + "/" + DAY + "/";
        File dir = new File(urlpath);
        if(!dir.exists()) {
            dir.mkdir();
        }

        File files = new File(urlpath,passModel.getPass_id() +".pkpass");
        if(!files.exists()) {
            try {
                files.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Builds a client that sends this pass's authentication token with
        // ApiConstance.HEADER_WALLET; the error texts below carry the HTTP code or the throwable's
        // message, prefixed with the method name.
        Retrofit retrofit = ApiClient.getClientCustomHeader(context, passModel.getAuthenticationtoken(), ApiConstance.HEADER_WALLET);

        ApiService service = retrofit.create(ApiService.class);

        Call<ResponseBody> call = service.downloadFileByUrl(oldpassUrl);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful())
                {
                    MyLog.w("response" , "isSuccessful");
                    DownloadFile( response, urlpath , urlpath + passModel.getPass_id());
                }
                else {
                    fail(urlpath , "onDownloadOldPass onResponse : " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                fail(urlpath , "onDownloadOldPass onFailure : " + t.getMessage());
            }
        });
    }

    /**
     * Passes the response body on to saveFile; the caller has already checked isSuccessful.
     */
    private void DownloadFile(Response<ResponseBody> response, String pathfolder, String pathFile)
    {
        saveFile(response.body() , pathfolder, pathFile);
    }

    /**
     * Writing runs on Schedulers.io so disk work stays off the main thread. The Boolean result is
     * observed on the main thread: true continues to extraction, while false and any thrown error
     * both end in fail for the same folder.
     */
    private void saveFile(final ResponseBody body, final String pathfolder, final String pathFile)
    {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return writeResponseBodyToDisk(body , pathFile);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean success) {
                        if(success)
                        {
                            getExtractFile(pathfolder, pathFile);
                        }
                        else
                        {
                            fail(pathfolder , "Response body fail.");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        fail(pathfolder , "saveFile : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies the body stream to filepath in 4096-byte chunks until read returns -1, then flushes.
     * It returns false, after printing the stack trace, when the copy fails or when closing either
     * stream throws; both streams are closed in the finally block even on failure.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String filepath) {
        try {
            File futureStudioIconFile = new File(filepath);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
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
     * Writes the whole input stream to <pathfile>/<pass_id>.pkpass through
     * InputStreamUtil.StreamToFile and returns that File; an IOException reaches the caller.
     */
    public  File whenConvertingToFile_thenCorrect(InputStream input, String pathfile, String pass_id) throws IOException {

        File targetFile = new File(pathfile,pass_id +".pkpass");
        new InputStreamUtil(input).StreamToFile(targetFile);

        return targetFile;
    }

    /**
     * Acts only when <pass_id>.pkpass does not yet exist in the pass_id folder; if it does, the
     * method returns without calling either callback method.
     */
    public void onImportPass(Context context, Uri uri , final String pass_id)
    {
        final String urlpath = context.getFilesDir().getPath() + "/" + pass_id + "/";
        File dir = new File(urlpath);
        if(!dir.exists()) {
            dir.mkdir();
        }

        File files = new File(urlpath,pass_id +".pkpass");
        if(!files.exists()) {
            try {
                files.createNewFile();
                InputStream inStream = context.getContentResolver().openInputStream(uri);
                // targetFile and files name the same path, <urlpath><pass_id>.pkpass, so the copy
                // fills the placeholder file created just above.
                File targetFile = whenConvertingToFile_thenCorrect(inStream , urlpath , pass_id);

                files.createNewFile();
                targetFile.renameTo(files);

                // Unlike the download paths, the file handed to extraction here ends in .pkpass.
                getExtractFile(urlpath , urlpath + pass_id +".pkpass");

            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException from opening the Uri or copying deletes the folder and reports
                // the exception message.
                fail(urlpath , e.getMessage());
            }
        }
    }

    /**
     * Returns true only when every entry passes entriesStayInFolder and ZipArchive.unzip does not
     * throw; any exception, including a file that is not a valid zip, is printed and yields false.
     */
    private boolean extractFile(String urlpath , String fileDir)
    {
        boolean status = false;
        try {
            if (entriesStayInFolder(urlpath, fileDir)) {
                ZipArchive.unzip(fileDir,urlpath,"");

                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Resolves each entry name against the folder and compares canonical paths. For base "/f/abc",
     * the entry "../x" becomes "/f/x" and is rejected. Comparing against "/f/abc/" rather than
     * "/f/abc" also rejects "/f/abcd/x". The ZipFile is closed in finally, including on an early
     * false return.
     */
    private static boolean entriesStayInFolder(String urlpath, String fileDir) throws IOException
    {
        String base = new File(urlpath).getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        ZipFile zipFile = new ZipFile(fileDir);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String target = new File(urlpath, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(basePrefix)) {
                    return false;
                }
            }
        } finally {
            zipFile.close();
        }
        return true;
    }

    public void getExtractFile(final String urlpath, final String fileDir) {
        // extractFile runs on an io thread; the result is delivered on the main thread.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return extractFile(urlpath, fileDir);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean value) {
                // listFiles is not recursive, so success requires pass.json at the top level of
                // the folder; an archive that keeps it in a subfolder fails.
                if(value) {
                    boolean FoundpassJson = false;
                    File f = new File(urlpath);
                    File[] files = f.listFiles();
                    if(files != null) {
                        for (File inFile : files) {
                            if (inFile.getName().equals("pass.json")) {
                                FoundpassJson = true;
                            }
                        }
                    }
                    if(FoundpassJson) {
                        // On success the folder is kept and the callback gets the folder path and
                        // the archive path passed to getExtractFile.
                        downloadPassPresenterCallback.onDownloadPassPresenterSuccess(urlpath, fileDir);
                    }else
                    {
                        fail(urlpath , "ExtractFail fail");
                    }
                }else
                {
                    fail(urlpath , "ExtractFail");
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error in extraction also removes the folder and reports the same generic text
                // as a false result.
                fail(urlpath , "ExtractFail");
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Every failure first hands the folder to FileUtil.deleteRecursive and only then notifies the
     * callback. For onDowloadPass and onImportPass this is the pass_id folder; for
     * onDownloadOldPass it is the timestamp folder.
     */
    private void fail(final String pathfolder, String error)
    {
        File file = new File(pathfolder);
        FileUtil fileUtil = new FileUtil(file);
        fileUtil.deleteRecursive();

        downloadPassPresenterCallback.onDownloadPassPresenterFail(error);
    }
}
