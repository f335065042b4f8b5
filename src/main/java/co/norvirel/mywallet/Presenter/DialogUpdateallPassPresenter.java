/*
 * Runs a bulk pass update behind a non-cancelable progress dialog and relays completion to a
 * DialogUpdateallPassPresenterCallback. oncreateDialogUpdatepass builds and shows the dialog, then
 * starts RequestUpdatePresenter with this object as its listener. Each progress report updates the
 * bar and an "n / total" label, and the completion report notifies the caller before closing the
 * dialog. The cancel button stops the request and closes the dialog without notifying the caller,
 * while canCelDialog both notifies and closes.
 */
package co.norvirel.mywallet.Presenter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.util.List;

public class DialogUpdateallPassPresenter implements RequestUpdatePresenter.RequestUpdateCallback {
    private Dialog dialog;
    private DatabasePassHelper passDB;
    private ProgressBar progressBar;
    private TextView text_peogress;
    private Button button_dialog_cancel;
    private RequestUpdatePresenter requestUpdatePresenter;
    private List<PassModel> passModelList;
    private DialogUpdateallPassPresenterCallback dialogUpdateallPassPresenterCallback;


    public DialogUpdateallPassPresenter(DialogUpdateallPassPresenterCallback dialogUpdateallPassPresenterCallback) {
        this.dialogUpdateallPassPresenterCallback = dialogUpdateallPassPresenterCallback;
    }

    /**
     * The request is started last, after progressBar and text_peogress are assigned, because the
     * progress callback writes to both.
     */
    public void oncreateDialogUpdatepass(Context mContext) {
        passDB = new DatabasePassHelper(mContext);
        requestUpdatePresenter = new RequestUpdatePresenter(this);
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cuctom_dialog_load_pass);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        progressBar = dialog.findViewById(R.id.progressBar);
        text_peogress = dialog.findViewById(R.id.text_peogress);
        button_dialog_cancel = dialog.findViewById(R.id.button_dialog_cancel);
        button_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending work is cancelled before the dialog closes; the caller's callback is
                // not invoked on this path.
                requestUpdatePresenter.cancekRequest();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps the other window attributes, so only width and height change: full parent
        // width and content height.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        requestUpdatePresenter.onRequestUpdate(mContext);
    }

    /**
     * Example: count_pass 3 and size 10 set the maximum to 10, the bar to 3 and the label to "3 /
     * 10". The maximum is reset on every report, so a changing total is followed.
     */
    @Override
    public void onRequestUpdateSuccess(int count_pass, int size) {
        progressBar.setMax(size);
        text_peogress.setText(String.valueOf(count_pass) + " / " + String.valueOf(size));
        // The animated setProgress overload exists only from API 24 (N); older versions set the
        // value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(count_pass, true);
        } else {
            progressBar.setProgress(count_pass);
        }
    }

    /**
     * The caller is notified first, and the dialog is then dismissed if it is still showing.
     */
    @Override
    public void RequestUpdateCompile() {
        dialogUpdateallPassPresenterCallback.onDialogUpdateallPassPresenterCompile();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Ends the dialog from outside with the same completion notice that a finished update sends.
     */
    public void canCelDialog() {
        dialogUpdateallPassPresenterCallback.onDialogUpdateallPassPresenterCompile();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface DialogUpdateallPassPresenterCallback {
        void onDialogUpdateallPassPresenterCompile();
    }
}
