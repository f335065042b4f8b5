package co.norvirel.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import co.norvirel.mywallet.Util.MyLog;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans one code with the camera (permission is asked by the caller). A caller waiting for a
 * result gets the text under "KEY_SCAN"; otherwise the text goes on to RegisterActivity to add
 * the pass.
 */
public class FullScannerActivity extends Activity implements BarcodeCallback {
    private static final String TAG = FullScannerActivity.class.getName();

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_scanner);

        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        String text = result.getText();
        MyLog.e(TAG, "barcodeResult : " + text);
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra(RegisterActivity.KEY_SCAN, text);
            setResult(RESULT_OK, data);
        } else {
            Intent intent = new Intent(FullScannerActivity.this, RegisterActivity.class);
            intent.putExtra(RegisterActivity.KEY_SCAN, text);
            startActivity(intent);
        }
        finish();
    }
}
