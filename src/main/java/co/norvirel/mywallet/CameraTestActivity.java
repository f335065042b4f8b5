/*
 * Scans barcodes from the camera preview with ZBar and returns the decoded text to the caller.
 * Each preview frame is handed to an ImageScanner; on a hit the preview stops, the text is shown
 * and the OK button appears. OK returns the text as "CONTENT" with RESULT_OK, Scan re-arms the
 * preview, and Cancel opens MainAppActivity. While previewing, autofocus reruns one second after
 * each focus completes.
 */
package co.norvirel.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.norvirel.mywallet.Util.MyLog;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CameraTestActivity extends Activity {
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	TextView scanText;
	Button scanButton;
	Button okButton,cancelButton;

	ImageScanner scanner;

	private boolean barcodeScanned = false;
	private boolean previewing = true;

	static {
		// Runs once when the class initialises, so the native library is loaded before onCreate
		// creates any ImageScanner.
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		autoFocusHandler = new Handler();
		// getCameraInstance returns null when Camera.open throws, because the exception is
		// swallowed there.
		mCamera = getCameraInstance();

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// Symbol 0 applies the setting to every symbology; a density of 3 makes ZBar scan every
		// third row and column.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		scanText = findViewById(R.id.scanText);

		scanButton = findViewById(R.id.ScanButton);
		okButton = findViewById(R.id.OKButton);
		cancelButton = findViewById(R.id.cancelButton);

		scanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// After a hit the preview callback was cleared and the preview stopped, so all
				// three must be restored, and autofocus restarted, before scanning resumes.
				if (barcodeScanned) {
					barcodeScanned = false;
					scanText.setText("Scanning...");
					mCamera.setPreviewCallback(previewCb);
					mCamera.startPreview();
					previewing = true;
					mCamera.autoFocus(autoFocusCB);
				}else{
					// Without a completed scan there is nothing to confirm, so the OK button is
					// hidden.
					okButton.setVisibility(View.GONE);
				}
			}
		});

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				MyLog.e("CameraTestActivity ::",content);

				Intent resultIntent = new Intent();
				resultIntent.putExtra("CONTENT",content);
				setResult(RESULT_OK,resultIntent);
				finish();

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Cancel sets no result; it opens MainAppActivity and closes the scanner.
				Intent intent = new Intent(CameraTestActivity.this,MainAppActivity.class);
				startActivity(intent);
				finish();

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Held until the screen goes: nothing opens the camera again on return.
		releaseCamera();
	}

	/** Create camera */
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e){

		}
		return c;
	}

	/** Release camera */
	private void releaseCamera() {
		// Clearing previewing stops the autofocus loop, and the preview callback is detached
		// before release so no frame reaches the scanner after the camera is gone.
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/** Run re-focus */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// This check ends the one-second refocus loop once a code is found or the camera is
			// released.
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	private String content;
	/** Every preview frame. */
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// The frame is wrapped as a Y800 greyscale image of the preview size, which reads only
			// the leading luminance bytes of the frame.
			Image barcode = new Image(size.width, size.height, "Y800");

			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			// A non-zero result means at least one symbol was decoded; detaching the callback and
			// stopping the preview freezes the frame so no later frames overwrite the result.
			if (result != 0) {
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				@SuppressWarnings("rawtypes")
				SymbolSet syms = scanner.getResults();
				// Every decoded symbol overwrites content and the label, so with several codes in
				// one frame the last one is what OK returns.
				for (Symbol sym : syms) {
					content = sym.getData();

					scanText.setText(sym.getData());

					okButton.setVisibility(View.VISIBLE);

					barcodeScanned = true;
				}
			}
		}
	};

	/** Auto-focus callback */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each focus completion schedules the next attempt 1000 ms later; doAutoFocus ends the
			// chain when previewing is false.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
}
