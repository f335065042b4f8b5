package co.norvirel.mywallet.Util;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import co.norvirel.mywallet.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Draws barcodes with the same encoder as BarcodePresenter.
 */
public class BarcodeUtil {
    private static final String TAG = BarcodeUtil.class.getName();

    /**
     * QR and Aztec codes get the pass QR code size, every other format the pass barcode size.
     * Returns null when the message cannot be encoded in that format.
     */
    public static BitmapDrawable generateBitmapDrawable(Resources res, String message, BarcodeFormat format) {
        int width;
        int height;
        if (format == BarcodeFormat.QR_CODE || format == BarcodeFormat.AZTEC) {
            width = res.getDimensionPixelSize(R.dimen.item_pass_qrcode_width);
            height = res.getDimensionPixelSize(R.dimen.item_pass_qrcode_height);
        } else {
            width = res.getDimensionPixelSize(R.dimen.item_pass_barcode_width);
            height = res.getDimensionPixelSize(R.dimen.item_pass_barcode_height);
        }
        try {
            return new BitmapDrawable(res, new BarcodeEncoder().encodeBitmap(message, format, width, height));
        } catch (WriterException e) {
            MyLog.w(TAG, "encode : " + e.getMessage());
            return null;
        }
    }
}
