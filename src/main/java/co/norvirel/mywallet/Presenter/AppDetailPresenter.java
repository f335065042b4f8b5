/*
 * Fetches an app's details from the server by package name and downloads its icon into the app's
 * files directory. It then replaces the model's image URL with the local file path, caches the
 * model as JSON through AppPreference, and delivers it by reading that cache back. An HTTP error,
 * network failure, unreadable body or failed icon download makes it call onFailCallback and then
 * fall back to whatever JSON is already cached. That fallback can end in onSuccessCallback with
 * older data, or in a second onFailCallback. The icon is written on an RxJava IO thread and the
 * result is handled on the main thread.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.model.DetailAppModel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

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

public class AppDetailPresenter {

    private static final String TAG = AppDetailPresenter.class.getName();
    /**
     * This is appended straight after getFilesDir().getPath(), so it carries both slashes:
     * <filesDir>/AppIcon/.
     */
    private String FOLDER_ICON = "/AppIcon/";

    private AppDetailCallback appDetailCallback;
    public interface AppDetailCallback {
        void onSuccessCallback(DetailAppModel detailAppModel);
        void onFailCallback(String message);
    }

    public AppDetailPresenter(AppDetailCallback appDetailCallback) {
        this.appDetailCallback = appDetailCallback;
    }

    /**
     * Get detail app in server
     * @param context Context
     * @param packageName String
     */
    public void getAppDetail(final Context context, final String packageName){
        ApiService apiService = ApiClient.getClient(context).create(ApiService.class);
        Call<ResponseBody> call = apiService.getDetailApp(packageName);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 2xx responses are parsed; any other status reports response.message() and
                // then tries the cache.
                if (response.isSuccessful()){
                    try {
                        // string() consumes the whole body and may throw IOException, which is
                        // handled together with parse errors below.
                        String jsonDetail = response.body().string();
                        DetailAppModel detailAppModel = new Gson().fromJson(jsonDetail, DetailAppModel.class);
                        // An empty body reads as no model; it fails like a malformed one.
                        if (detailAppModel == null) throw new JsonParseException("empty detail");

                        // Success is not reported here; savePathIcon reports it only after the
                        // icon is stored and the JSON is cached.
                        savePathIcon(context, packageName, detailAppModel);

                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        appDetailCallback.onFailCallback(e.getMessage());
                        // The failure is reported before the cache is read, so a caller can get
                        // onFailCallback and then onSuccessCallback carrying previously cached
                        // details.
                        getJsonAppDetail(context, packageName);
                    }
                }else{
                    appDetailCallback.onFailCallback(response.message());
                    getJsonAppDetail(context, packageName);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appDetailCallback.onFailCallback(t.getMessage());
                getJsonAppDetail(context, packageName);
            }
        });


    }

    /**
     * Save image of icon app in file system
     * @param context Context
     * @param packageName String
     * @param detailAppModel DetailAppModel
     */
    public void savePathIcon(final Context context, final String packageName, final DetailAppModel detailAppModel) {
        final String path = context.getFilesDir().getPath() + FOLDER_ICON;
        // Dots become underscores: for example, com.example.app becomes com_example_app.png in
        // <filesDir>/AppIcon/.
        final String fileNamePass = packageName.replace(".", "_") + ".png";

        final File folder = new File(path);
        if (!folder.exists()){
            folder.mkdir();
        }
        final File filePass = new File(path, fileNamePass);

        if (!filePass.exists()){
            try {
                // An empty placeholder is created ahead of the download; a failure here is only
                // logged, because FileOutputStream later creates the file anyway.
                filePass.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ApiService apiService = ApiClient.getClient(context).create(ApiService.class);
        // At this point getImage() still holds the remote URL from the server response.
        Call<ResponseBody> call = apiService.downloadFileByUrl(detailAppModel.getImage());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Observable.fromCallable(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // Runs on the IO scheduler, so the body stream is read off the main
                            // thread.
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
                                    // Sucess save icon
                                    if (isSave) {
                                        // After this the cached JSON and the delivered model refer
                                        // to the local icon file, not the remote URL.
                                        detailAppModel.setImage(filePass.getAbsolutePath());
                                        // Saving reads the value back, and that read-back is what
                                        // fires onSuccessCallback.
                                        saveJsonAppDetail(context, packageName, new Gson().toJson(detailAppModel));

                                    } else {
                                        //Fail save icon
                                        onDataFail("save icon dail.");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    onDataFail(e.getMessage());
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                } else {
                    onDataFail(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onDataFail(t.getMessage());
            }
            private void onDataFail(String message){
                // On a directory, File.delete succeeds only when it is empty, so the AppIcon
                // folder stays while it holds the placeholder or other icons.
                folder.delete();

                appDetailCallback.onFailCallback(message);
                getJsonAppDetail(context, packageName);
            }
        });

    }

    /**
     * Copies the body into pathFile in 4096-byte chunks, replacing any earlier content. It returns
     * true once everything is flushed and false on any IOException.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String pathFile) {
        try {
            File futureStudioIconFile = new File (pathFile);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // This may be -1 when the length is unknown; it is used only in the progress log.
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

    /**
     * Get detail app in SharedPreferences
     * @param context
     * @param prefKeyName
     */
    public void getJsonAppDetail(Context context, String prefKeyName) {
        AppPreference appPreference = new AppPreference(context);
        String resDetail = appPreference.getValueString(prefKeyName);

        // Only a non-empty cached value is parsed into a model; an empty one is reported as a
        // failure.
        if(!resDetail.equals("")){
            appDetailCallback.onSuccessCallback(new Gson().fromJson(resDetail, DetailAppModel.class));

        }else{
            appDetailCallback.onFailCallback("Get detail app in SharedPreferences fail.");
        }
    }

    /**
     * Save detail app in SharedPreferences
     * @param context
     * @param prefKeyName
     * @param jsonDetail
     */
    public void saveJsonAppDetail(Context context, String prefKeyName, String jsonDetail) {
        AppPreference appPreference = new AppPreference(context);
        appPreference.setValueString(prefKeyName, jsonDetail);

        // Reading back right after writing delivers the stored model through onSuccessCallback.
        getJsonAppDetail(context, prefKeyName);
    }

}
