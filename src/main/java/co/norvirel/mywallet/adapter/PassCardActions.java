package co.norvirel.mywallet.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

import co.norvirel.mywallet.BackPassActivity;
import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.model.PassModel;

/**
 * What a tap on a PassAdapter3 card does on the older home screens (HomesuperActivity,
 * HomeActivity): open the pass, open its back with a snapshot of the card, or open its app.
 */
public class PassCardActions implements PassAdapter3.PassAdapter3Callback {
    private final Activity activity;

    public PassCardActions(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPassAdapter3CallbackClick(PassModel passModel) {
        Intent intent = new Intent(activity, PassDetailSuperActivity.class);
        intent.putExtra("KEY_PASS_ID", passModel.getPass_id());
        intent.putExtra("KEY_REGISTER", "");
        intent.putExtra("KEY_LOCATION_NUMBER", "");
        activity.startActivity(intent);
    }

    @Override
    public void onPassAdapter3Backpass(PassModel passModel, Bitmap bitmap) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bs);
        Intent intent = new Intent(activity, BackPassActivity.class);
        intent.putExtra("KEY_PASS_ID", passModel.getPass_id());
        intent.putExtra("KEY_BYTE_ARRAY", bs.toByteArray());
        activity.startActivity(intent);
    }

    @Override
    public void onPassAdapter3OpenApp(PassModel passModel) {
        // The pass's app if installed, else its store page.
        if (!passModel.getAssociatedplayidentifiers().equals("")) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(passModel.getAssociatedplayidentifiers());
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + passModel.getAssociatedplayidentifiers()));
            }
            activity.startActivity(intent);
        }
    }
}
