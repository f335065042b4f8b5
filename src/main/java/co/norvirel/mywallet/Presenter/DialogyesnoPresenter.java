/*
 * Asks a yes/no question in a full-width, untitled dialog and reports the answer through a
 * DialogyesnoCallback. CreatedialogYesono inflates the layout and sets the message. It wires the
 * two buttons so that each calls its own callback method and then dismisses the dialog. The back
 * key and outside touches cannot close the dialog, which leaves those two buttons to end it.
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

public class DialogyesnoPresenter {
    /**
     * Kept in a field so the click listeners can dismiss this same dialog; a second
     * CreatedialogYesono call replaces it.
     */
    private Dialog dialog;
    private DialogyesnoCallback dialogyesnoCallback;

    public DialogyesnoPresenter(DialogyesnoCallback dialogyesnoCallback) {
        this.dialogyesnoCallback = dialogyesnoCallback;
    }

    public void CreatedialogYesono(Context mContext, String message) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cuctom_dialog_yes_no);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        TextView textView = dialog.findViewById(R.id.text_dialog_message);
        textView.setText(message);

        Button button_dialog_ok = dialog.findViewById(R.id.button_dialog_ok);
        button_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs while the dialog is still showing, and the dismiss follows it.
                dialogyesnoCallback.onDialogYes();
                dialog.dismiss();
            }
        });
        Button button_dialog_cancel = dialog.findViewById(R.id.button_dialog_cancel);
        button_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel path mirrors the yes path: notify first, then dismiss.
                dialogyesnoCallback.onDialogCancel();
                dialog.dismiss();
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
    }

    public interface DialogyesnoCallback {
        void onDialogYes();

        void onDialogCancel();
    }
}
