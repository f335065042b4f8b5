/*
 * Imports a .pkpass file from a content Uri into the app's private storage. onImportPass copies it
 * into a new folder named by a timestamp id, then ExtractFile unpacks it and ParsepassJSON parses
 * the result, each step starting the next from its success callback. Any failure deletes that
 * folder and reports through onPassesPresenterFail. The update entry points create a
 * DatabasePassHelper through iniPasses and hand the query to it.
 */
package co.norvirel.mywallet.Presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import co.norvirel.mywallet.Presenter.Passes.ConvertingFile;
import co.norvirel.mywallet.Presenter.Passes.ExtractFile;
import co.norvirel.mywallet.Presenter.Passes.ParsepassJSON;
import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PassesPresenter {
	private PassesPresenterCallback passesPresenterCallback;
	private PassJsonPresenter passJsonPresenter;
	private DatabasePassHelper passDB;

	public static final String PASSES_DOWNLOAD_PASS = "PASSES_DOWNLOAD_PASS";
	public static final String PASSES_DCREATE_PASS = "PASSES_DCREATE_PASS";
	public static final String PASSES_UPDATE_PASS = "PASSES_UPDATE_PASS";
	public static final String PASSES_UPDATE_ALL_PASS = "PASSES_UPDATE_ALL_PASS";
	/**
	 * Reset to -1 by iniPasses at the start of each database-driven entry point.
	 */
	private int index = -1;

	public PassesPresenter(PassesPresenterCallback passesPresenterCallback) {
		this.passesPresenterCallback = passesPresenterCallback;
	}

	public void onCreatePasses(Context context, String pass_id) {
		iniPasses(context);

		List<String> passList = new ArrayList<>();

		passList.add(pass_id);

		onIndexPass(context, passList);
	}

	public void onUdatePassesFromPasstypeidentifier(Context context, String passtypeidentifier) {
		iniPasses(context);

		passDB.SelectPassTypeIdentifier(passtypeidentifier);
	}

	public void onYpdatePassesAll(Context context) {
		iniPasses(context);

		passDB.SelecAlltPass("");
	}

	/**
	 * The folder and the .pkpass file share the generated id, which is why extraction opens path +
	 * id + .pkpass; nothing happens if that file already exists.
	 */
	public void onImportPass(Context context, Uri uri) {
		final String pass_id = generatePassId();

		File file;


		String path = context.getFilesDir().getPath() + "/" + pass_id + "/";

		file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}

		File pkpassfile = new File(path, pass_id + ".pkpass");

		if (!pkpassfile.exists()) {
			try {
				pkpassfile.createNewFile();
				// ConvertingFile copies the Uri stream into a file, which is then renamed onto the
				// .pkpass name created above.
				File f = ConvertingFile.whenConvertingToFile_thenCorrect(context.getContentResolver().openInputStream(uri), path, pass_id);

				pkpassfile.createNewFile();
				f.renameTo(pkpassfile);

				onExtractFile(path, pass_id);

			} catch (IOException e) {
				e.printStackTrace();
				fail(path, e.getMessage());
			}
		}
	}

	private void iniPasses(Context context) {
		passDB = new DatabasePassHelper(context);
		index = -1;
	}

	/**
	 * Current time to the millisecond on a 12-hour clock; it names both the folder and the .pkpass
	 * file.
	 */
	@SuppressLint("SimpleDateFormat")
	private String generatePassId() {

		Date currentTime = new Date();
		SimpleDateFormat time1 = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
		return time1.format(currentTime);
	}

	private void onIndexPass(Context context, List<String> passList) {

	}

	@SuppressLint("SimpleDateFormat")
	private void onExtractFile(final String path, final String pass_id) {
		new ExtractFile(new ExtractFile.ExtractFileCallback() {
			@Override
			public void onExtractFileSuccess() {
				// Parsing gets the current time as the creation date, an empty category and all
				// three flags set to true.
				onParsepass(path, pass_id, getDatetime(), "", true, true, true);
			}

			@Override
			public void onExtractFileFal(String message) {
				fail(path, message);
			}
		}).getExtractFile(path, path + pass_id + ".pkpass");
	}

	private void onParsepass(final String path, final String pass_id, final String createdDate, String categoryId,
			boolean is_auto_update, boolean is_allow_notification, boolean is_suggest_lock_screen) {

		new ParsepassJSON(new ParsepassJSON.ParsepassJSONCallback() {
			@Override
			public void onParsepassJSONSuccess(PassModel passModel) {
			}

			@Override
			public void onParsepassJSONFail(String message) {
				fail(path, message);
			}
		}).onParseJson(path, pass_id, createdDate, getDatetime(), categoryId, is_auto_update, is_allow_notification,
				is_suggest_lock_screen);
	}

	@SuppressLint("SimpleDateFormat")
	private String getDatetime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Deletes the whole pass folder, including partly copied or extracted files, before telling
	 * the callback.
	 */
	private void fail(String path, String message) {
		File file = new File(path);
		FileUtil fileUtil = new FileUtil(file);
		fileUtil.deleteRecursive();

		passesPresenterCallback.onPassesPresenterFail(message);
	}

	public interface PassesPresenterCallback {
		void onPassesPresenterFail(String message);

		void onPassesPresenterFinish();

		void onPassesPresenterDuccess(String message);
	}
}
