/*
 * Shows a full-width, untitled, non-cancelable message dialog and lets the caller change its text,
 * reveal its OK button or dismiss it later. createDialohMessage must run first, because it builds
 * the dialog and assigns the view fields that setMessage and setButtonOK use. finishDialogMessage
 * checks for a missing or hidden dialog itself.
 */
package co.norvirel.mywallet.Presenter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.norvirel.mywallet.R;

public class DialogMessagePresenter {
    private static final String TAG = DialogMessagePresenter.class.getName();
    private Dialog dialog;
    private TextView text_dialog_message;
    private Button button_dialog_ok;

    /**
     * When isbutton is false the OK button is hidden, so the dialog stays up until setButtonOK
     * reveals the button or finishDialogMessage closes the dialog.
     */
    public void createDialohMessage(Context mcontext, String message, boolean isbutton) {
        dialog = new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cuctom_dialog_message);
        Window  window = dialog.getWindow();
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and outside touches do not dismiss this dialog.
        dialog.setCancelable(false);
        text_dialog_message = dialog.findViewById(R.id.text_dialog_message);
        text_dialog_message.setText(message);
        button_dialog_ok = dialog.findViewById(R.id.button_dialog_ok);
        button_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!isbutton) button_dialog_ok.setVisibility(View.GONE);
        dialog.show();
        // copyFrom keeps every other window attribute, so only width and height change: the dialog
        // spans the parent's width and its height fits the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public void setMessage(String message) {
        text_dialog_message.setText(message);
    }

    public void setButtonOK() {
        button_dialog_ok.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if no dialog was created or if it is no longer showing.
     */
    public void finishDialogMessage() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
