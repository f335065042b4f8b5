/*
 * Refreshes the stored passes that share a pass type identifier by downloading a new version from
 * each pass's web service and replacing the stored copy. UpdatePass loads the passes from the
 * database and asks GetSerialnumberPresenter for the passes to refresh. The returned models become
 * passList, and startDownload walks it one index at a time through the shared counter passCount.
 * Each download leads to PassJsonPresenter parsing, then to a database update, notification
 * handling and removal of the old folder. Each failure and each finished parse calls startDownload
 * again; when the index passes the end, onUpdatePassFin fires and a MainApp broadcast is sent.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.notification.NotificationCenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings(value = { "unchecked", "deprecation" })
public class UpdatePassByPasstypeIdPresenter
		implements GetSerialnumberPresenter.getSerialnumber, DownloadPassPresenter.DownloadPassPresenterCallback, PassJsonPresenter.OnPassJsonCallback {
	private AppPreference appPreference;
	private String TAG = UpdatePassByPasstypeIdPresenter.class.getName();
	// Id given to UpdatePass. Later callbacks log with it and pass it to startDownload, while the
	// serial-number callbacks use their own passTypeIdentifier argument.
	private String passTypeId ;


	// Index of the pass being processed, where -1 means none has started. startDownload increments
	// before reading, so the first pass used is index 0, and it resets the counter to -1 at the
	// end or on an exception.
	private int passCount;
	// Holds the database result first and, after getSerialNumberSuccessNew, the list returned for
	// download.
	private List<PassModel> passList = null;
	// The stored pass being refreshed. The download and parse callbacks read its id, dates, flags
	// and old folder from here, so only one pass is handled at a time.
	private PassModel passModel;
	private PassJsonPresenter passJsonPresenter ;

	private co.norvirel.mywallet.Util.MyLog MyLog ;

	private UpdatePassCallback updatePassCallback;

	private GetSerialnumberPresenter					getSerialnumberPresenter ;

	private DownloadPassPresenter						downloadPassPresenter ;


	private DatabasePassHelper passDB;

	private Context 						context;

	// Called once per run. The argument is the pass type id after the list was walked, an empty
	// string when nothing was started, or the pass type argument of getSerialNumberFail when
	// fetching serial numbers failed.
	public interface UpdatePassCallback{
		void onUpdatePassFin(String passTypeId);
	}

	// Only stores the context and callback. The helpers that the callbacks rely on are created in
	// UpdatePass, so UpdatePass must run before any callback arrives.
	public UpdatePassByPasstypeIdPresenter(Context context, UpdatePassCallback updatePassCallback){
		this.passCount = -1;
		passList = null ;
		this.updatePassCallback = updatePassCallback;
		this.context = context;
	}

	public void UpdatePass(String passTypeId){
		// Creates all collaborators anew on each call, so a second call replaces the presenters
		// and database helper of the first.
		MyLog = new MyLog();
		this.passTypeId = passTypeId;
		appPreference = new AppPreference(context);
		passDB = new DatabasePassHelper(context);

		downloadPassPresenter			 			= new DownloadPassPresenter(this);

		this.passJsonPresenter = new PassJsonPresenter(this);

		this.passList = new ArrayList<>();
		this.passList.clear();
		passList = passDB.SelectPassTypeIdentifierGroupByWebServideURL(passTypeId);
		// A null result ends the run at once with an empty id, while any non-null list, even an
		// empty one, goes on to the serial-number lookup.
		if(this.passList != null){
			getSerialnumberPresenter = new GetSerialnumberPresenter(this);
			getSerialnumberPresenter.getSerialNumByAllPasstype(context,passList,passDB);
		}else {
			MyLog.e(TAG,"passList != null");
			updatePassCallback.onUpdatePassFin("");
		}
	}

	@Override
	public void getSerialNumberSuccessNew(List<PassModel> passModelList, String passTypeIdentifier) {
		MyLog.e(TAG,"getSerialNumberSuccessNew");
		// Builds a separated list of serials for the event log only; two passes with serials A and
		// B give 'A | B | '.
		String serial = "";
		for(PassModel passModel : passModelList){
			serial += passModel.getSerialnumber() +" | ";
		}

		MyLog.event(context, "get_serial", "i", "passModelList size : "+passModelList.size()+" serial : "+serial,"getSerialNumberSuccessNew",passTypeIdentifier);

		// An empty list ends the run with an empty id, so no download starts and no MainApp
		// broadcast is sent.
		if(passModelList.size() > 0 ){
			this.passList = passModelList;
			if(passList != null){
				startDownload(context,passTypeIdentifier);
			}else {
				updatePassCallback.onUpdatePassFin("");
			}
		}else {
			updatePassCallback.onUpdatePassFin("");
		}
	}

	@Override
	public void getSerialNumberFail(String error, String passTypeIdentifier) {
		// Ends the run with the pass type id received in this callback; no download is attempted.
		updatePassCallback.onUpdatePassFin(passTypeIdentifier);
	}

	@Override
	public void getSerialNumberSuccess(List<String> serialnumbers, String passTypeIdentifier) {

	}

	// Downloads the passes one after another; each callback moves on to the next index.
	private void startDownload(Context context, final String passTypeIdentifier) {
		MyLog.e(TAG,"startDownload");
		try {
			passCount++;
			if (passCount < passList.size()) {
				this.passModel = new PassModel();
				passModel = passList.get(passCount);
				if (passModel != null) {
					// Passes with auto update off, and null entries, are skipped by calling
					// startDownload again at once, so a run of skipped passes recurses once per
					// pass.
					if (passModel.getIs_auto_update()) {
						// Example: webServiceURL W, format version 1, type T and serial S give
						// W/v1/passes/T/S.
						String downloadUrl = passModel.getWebServiceURL() + "/v" + passModel
								.getFormatversion() + "/passes/" + passModel.getPasstypeidentifier() + "/" + passModel
								.getSerialnumber();
						downloadPassPresenter.onDownloadOldPass(context, downloadUrl, passModel);
					} else {
						startDownload(context, passTypeIdentifier);
					}
				} else {
					MyLog.event(context, "FCM_Log", "e", "passModel == null", "startDownload", passTypeIdentifier);
					startDownload(context, passTypeIdentifier);
				}

			} else {
				// Resetting to -1 lets a later run start again from index 0.
				passCount = -1;
				updatePassCallback.onUpdatePassFin(passTypeIdentifier);
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MainApp"));
			}
		}
		catch (Exception e){
			// An exception while starting a download ends the whole run, reporting the id and
			// resetting the counter, but sends no MainApp broadcast.
			passCount = -1;
			MyLog.event(context, "FCM_Log", "e",e.getMessage() , "startDownload", passTypeIdentifier);
			updatePassCallback.onUpdatePassFin(passTypeIdentifier);
		}
	}


	@Override
	public void onDownloadPassPresenterSuccess(String path, String pathFile) {
		MyLog.e(TAG,"onDownloadPassPresenterSuccess");
		// The updated date becomes the current local time as yyyy-MM-dd HH:mm:ss, while pass id,
		// created date, category and the three toggles are carried over from the stored pass.
		String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		passJsonPresenter.onParseJson(path, passModel.getPass_id(), passModel.getCreatedDate(), currentDate, passModel.getCategoryId(), passModel.getIs_auto_update(), passModel.getIs_allow_notification(), passModel.getIs_suggest_lock_screen());
	}

	@Override
	public void onDownloadPassPresenterFail(String s) {
		MyLog.e(TAG,"onDownloadPassPresenterFail");
		MyLog.event(context, "FCM_Log", "e", s, "onDownloadPassPresenterFail", passTypeId);
		// A failed download moves on to the next pass and leaves the stored pass and its folder as
		// they are.
		startDownload(context,passTypeId);
	}

	@Override
	public void onPassJsonSuccess(final PassModel newPass) {
		MyLog.e(TAG,"onPassJsonSuccess");
		// A result above -1 counts as a successful update. Otherwise the newly downloaded folder
		// is deleted and the old pass is kept.
		if (passDB.UpdatePassFromnewPass(newPass) > -1) {
			MyLog.event(context, "FCM_Log", "i", "org_name : "+newPass.getOrganizationname()+" serial : "+newPass.getSerialnumber(), "onPassJsonSuccess", passTypeId);
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("KEY_CLOSE_BACK_PASS").putExtra("KEY_PASS_ID",newPass.getPass_id()));
			// voided is read from the stored pass being replaced, not from the newly parsed one;
			// when it is true, the file check and notification steps are skipped.
			boolean
					voided = passModel.getVoided();

			if (!voided) {
				CheckFilePresenter checkFilePresenter = new CheckFilePresenter(new CheckFilePresenter.OnCheckFile(){
					@Override
					public void onCheckSuccess() {
						// A notification is requested only when the stored pass allows
						// notifications; on success the returned payload goes to
						// NotificationCenter together with the new pass.
						if (passModel.getIs_allow_notification()) {

							GetNotificationPresenter getNotification = new GetNotificationPresenter(new GetNotificationPresenter.OnNotificationCallback(){

								@Override
								public void onNotificationSuccess(String s) {
									NotificationCenter notificationCenter = new NotificationCenter();
									notificationCenter.setNotificationPayLoad(context, newPass, s);
									MyLog.event(context, "FCM_Log", "i", "org_name : "+newPass.getOrganizationname()+" serial : "+newPass.getSerialnumber(), "onNotificationSuccess" , passTypeId);

								}

								@Override
								public void onNotificationFail() {
									MyLog.event(context, "FCM_Log", "i", "org_name : "+newPass.getOrganizationname()+" serial : "+newPass.getSerialnumber(), "onNotificationFail", passTypeId);
								}
							});
							getNotification.getNotification(newPass);
						}
					}

					@Override
					public void onCheckFial() {
						MyLog.event(context, "FCM_Log", "i", "org_name : "+newPass.getOrganizationname(), "onCheckFial", passTypeId);
					}
				});


				// Receives both the stored and the new folder path; the old folder is deleted
				// right after this call returns.
				checkFilePresenter.checkFilepath(passModel.getPass_id(), passModel.getPath_file(), newPass.getPath_file(), passModel, newPass);
			}
			File oldPathFile = new File(passModel.getPath_file());
			FileUtil fileUtil = new FileUtil(oldPathFile);
			fileUtil.deleteRecursive();

			// PASS_DETAIL_ACTION is broadcast only when the PREF_OPEN_HOMESUPER_ACTIVITY
			// preference is non-empty.
			if(!appPreference.getValueString("PREF_OPEN_HOMESUPER_ACTIVITY").equals("")) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("PASS_DETAIL_ACTION").putExtra("KEY_PASS_ID", passModel.getPass_id()));
			}
			startDownload(context,passTypeId);
		}else {
			MyLog.event(context, "FCM_Log", "e", "upadatepass sqllite fail :"+newPass.getOrganizationname(), "onPassJsonSuccess", passTypeId);
			File pathFile = new File(newPass.getPath_file());
			FileUtil fileUtil = new FileUtil(pathFile);
			fileUtil.deleteRecursive();
			startDownload(context, passTypeId);
						}
	}

	@Override
	public void onPassJsonFail() {
		MyLog.e(TAG,"onPassJsonFail");
		MyLog.event(context, "FCM_Log", "e", "", "onPassJsonFail",passTypeId);
		// A parse failure moves on to the next pass without touching the stored pass.
		startDownload(context,passTypeId);
	}
}
