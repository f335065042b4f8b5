/*
 * Keeps an app icon as <package_with_underscores>.png under <filesDir>/AppIcon/ without any server
 * detail data. savePathIcon downloads an image URL into that file, and getPathIcon looks for the
 * file and hands a path for it to the callback. Download results are only logged and never reach
 * the callback. getPathIcon stays silent when no matching file exists.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.helper.PassHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppDetailinappPresenter {
    private static final String TAG = AppDetailinappPresenter.class.getName();
    /**
     * This is the same folder and naming scheme AppDetailPresenter uses, so both classes read and
     * write the same icon files.
     */
    private String FOLDER_ICON = "/AppIcon/";

    public AppDetailinappPresenter(CallbackAppDetail callbackAppDetail) {
        this.callbackAppDetail = callbackAppDetail;
    }

    /**
     * This is invoked only from getPathIcon, and only when the icon file is found.
     */
    private CallbackAppDetail callbackAppDetail;
    public interface CallbackAppDetail {
        void onCllbackData(String pathIcon);
    }

    /**
     * Looks up the stored icon of the package and reports its localized path
     * @param context
     * @param packageName
     */
    public void getPathIcon(Context context, String packageName){
        File dir = new File(context.getFilesDir().getPath() + FOLDER_ICON);
        String oldFileName = "";
        if (!dir.exists()){
            // Creating the folder first lets listFiles return an empty array instead of null when
            // no icon has been saved yet.
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        for(int i=0; i<files.length; i++) {
            File f = files[i];
            // This matches only the file whose absolute path equals getPath's result. A
            // zero-length placeholder from a download still in progress matches as well.
            if(f.getAbsolutePath().equals(getPath(context, packageName))) {
                oldFileName = f.getName();
            }
        }

        if(!oldFileName.equals("")){
            // Only the folder path goes through PassHelper.getLocalizeFile; the file name, for
            // example com_example_app.png, is appended to the returned folder path.
            String path = PassHelper.getLocalizeFile(context.getFilesDir().getPath() + FOLDER_ICON);

            MyLog.w(TAG, path + oldFileName);

            callbackAppDetail.onCllbackData(path + oldFileName);
        }
    }

    /**
     * Save image of icon app in file system
     * @param context
     * @param packageName
     * @param urlImage
     */
    public void savePathIcon(final Context context, final String packageName, final String urlImage) {
        final String path = context.getFilesDir().getPath() + FOLDER_ICON;
        final String fileNamePass = packageName.replace(".", "_") + ".png";

        final File folder = new File(path);
        if (!folder.exists()){
            folder.mkdir();
        }

        final File filePass = new File(path, fileNamePass);
        // This creates an empty placeholder that the download later overwrites. If the download
        // fails, an empty placeholder or a partly written file is deleted, so getPathIcon does not
        // match it.
        if (!filePass.exists()){
            try {
                filePass.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        MyLog.w(TAG, "Path : " + urlImage);
        ApiService apiService = ApiClient.getClient(context).create(ApiService.class);
        Call<ResponseBody> call = apiService.downloadFileByUrl(urlImage);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Observable.fromCallable(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // Runs on the IO scheduler, so the download stream is read off the
                            // main thread.
                            return writeResponseBodyToDisk(response.body(), filePass.getAbsolutePath());
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Boolean isSave) {
                                    MyLog.w(TAG, "save file onNext : " + isSave);
                                    // Sucess save icon
                                    if (isSave) {

                                    } else {
                                        //Fail save icon
                                        filePass.delete();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MyLog.w(TAG, "save file onError : " + e.getMessage());
                                    filePass.delete();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                } else {
                    MyLog.w(TAG, "isSuccessful not isSuccessful : " + urlImage);
                    // On an HTTP error the file is deleted only when it is empty, so an icon from
                    // an earlier successful download survives a failed refresh.
                    if (filePass.length() == 0) filePass.delete();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (filePass.length() == 0) filePass.delete();
                // The same rule applies on a network failure; afterwards folder.delete removes
                // AppIcon only if it has become empty.
                folder.delete();
                MyLog.w(TAG, "onFailure : " + t.getMessage());
            }
        });

    }
    private String getPath(Context context, String packageName){
        final String path = context.getFilesDir().getPath() + FOLDER_ICON;
        // String.replace treats "." literally, so every dot is replaced: com.example.app gives
        // <filesDir>/AppIcon/com_example_app.png.
        return path + packageName.replace(".", "_") + ".png";
    }

    /**
     * This works like AppDetailPresenter's copy: 4096-byte chunks, true after flush, false on any
     * IOException.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String pathFile) {
        try {
            File futureStudioIconFile = new File (pathFile);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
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
}
