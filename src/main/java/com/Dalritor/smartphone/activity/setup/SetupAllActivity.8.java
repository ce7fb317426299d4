package com.Dalritor.smartphone.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class SetupAllActivity extends SmartphoneActivity {

	
	private SmartphoneApplication 		mSmartphoneApplication;
	private Camera                 		mCamera;
	private CameraService                mCameraService;
	private boolean                      isBack2CameraScan = false;
	private Constants.RemoteControlAction mAction;

	private BaseResponse  				 mBaseResponse;
	private BaseResponse  				 mBaseResponse0;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetup2Task, mSetCameraIdTask;

	private String 						password;
	private String 						wifi_id;

	private boolean                      bIDModified = false;
	private boolean                      bAnyModified = false;
	private boolean                      bSaving = false;
	private List<Camera> 					mCameraList;
	private Dialog 						dialog;
	private boolean isResetDefaulted = false;

	private void defaultSetting(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.ID_AskDefaultSetting))
		.setNegativeButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				callCameraDefaultSetting(Constants.SetupItem.DEFAULT_SETTING, null, null);
			}
		})
		.setPositiveButton(getResources().getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).create();
		// Not cancelable, so the user must pick one of the two buttons.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Always sends the DEFAULT action; setupItem only decides whether the stored password is
	 * cleared afterwards.
	 */
	private void callCameraDefaultSetting(final Constants.SetupItem setupItem, String value1, String value2){
        mRemoteCameraSetup2Task = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true){
			@Override
			protected BaseResponse doInBackground(Void nil) throws ConnectionException, ResponseException, InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DEFAULT, "");
				return mBaseResponse;
			}
			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result != null){
					if (result.getResultStatus().equals("OK")){
						// After a factory reset the camera password is cleared both in memory and
						// in storage, keyed by the current camera name.
						if(setupItem.equals(Constants.SetupItem.DEFAULT_SETTING)){
							mSmartphoneApplication.saveCameraPassword("", mSmartphoneApplication.getCamera().getName());
							mSmartphoneApplication.setCameraPassword("");
						}
						// Set before the settings reload so the reload can tell it follows a
						// reset.
						isResetDefaulted = true;
						// Settings are reloaded only on an "OK" status; any other status shows
						// nothing.
						getCameraAllSetupSettingForRestUsed(mCamera.getIp(), mCamera.getPort());
					}
				} else
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				
			}
			
			@Override
			protected void onPostExecute(Object result){
				super.onPostExecute(result);
			}
		};
        mRemoteCameraSetup2Task.execute();
	}
	
	private void defaultSettingResult(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// A changed ID means the camera must be scanned again, so the app logs out instead
				// of staying on this screen.
				if(bIDModified){
					isBack2CameraScan = true;
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction); // Logout
				}
			}
		}).create();
		builder.setCancelable(false);
		builder.show();
	}

	private void callSetCameraIdApi(){
		mSetCameraIdTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true){

			@Override
			protected BaseResponse doInBackground(
					Void arg0) throws ConnectionException,
					ResponseException, InvalidNetworkException {
				// Set on the background thread and cleared in doOnSuccess or handleException, so
				// every path of the task resets it.
				bSaving = true;
				
				StringBuilder sb = new StringBuilder();
				String wifi_id_set;
				// The camera ID gets a model-specific prefix unless it already has it
				if(mSmartphoneApplication.getModel().equals("U30R") || 
				   mSmartphoneApplication.getModel().equals("R30") ||
				   mSmartphoneApplication.getModel().equals("R40") || 
				   mSmartphoneApplication.getModel().equals("R50") ||
				   mSmartphoneApplication.getModel().equals("R60")) {
					// The prefix is added only when missing, so saving twice never doubles it,
					// e.g. "ABC" becomes "C2-ABC" and "C2-ABC" stays as is.
					if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = getString(R.string.ID_PJ_Prefix)+wifi_id;
					}
				} else if(mSmartphoneApplication.getModel().equals("C120") || 
						   mSmartphoneApplication.getModel().equals("C200")) {
					if (wifi_id.startsWith("C2-")) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = "C2-" + wifi_id;
					}
				} else {
					if (wifi_id.startsWith("U2-")) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = "U2-" + wifi_id;
					}
				}
				sb.append("<IDPassword>");
				sb.append(CecString.makeXmlElement("ID", wifi_id_set));
				sb.append(CecString.makeXmlElement("Password", password));
				sb.append("</IDPassword>");
				String strXML = sb.toString();
				Log.i("ModaLog", "debuglog: SetupAllActivity callSetCameraIdApi ID="+wifi_id_set);

				// Only this response becomes the task result; the AP mode response below is kept
				// in mBaseResponse0 and does not decide success.
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				
		 		// Sent after the ID and password, whatever status the first call returned.
		 		strXML =save2camera_R40DirectModeCloudsetting();
		 		mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
		 		
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result.getResultStatus().equals("OK")){
					// Cleared before the reload so the freshly read values count as unmodified.
					bAnyModified = false;
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
					if(!bIDModified){
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
 
						// The name is stored without the model prefix, and the password is saved
						// under that name.
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);
					}else{
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOKRescan), Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);

						beforeRescanAction();
						isBack2CameraScan = true;
						// With no other cameras listed the app just logs out; otherwise all listed
						// cameras are dropped before the rescan.
						if(mCameraList == null || mCameraList.size() <= 0){
							mAction = Constants.RemoteControlAction.LOGOUT;
							remoteControl(mAction); // Logout
						}else{
							Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList"+mCameraList+" mCameraList.size()="+mCameraList.size());
							dismissAllCameras4Rescan();
						}
					}
				} else
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				// Cleared after both the success and failure branches, so a failed save does not
				// leave saving marked as in progress.
				bSaving = false;
			}

			@Override
			protected boolean handleException(Exception ex) {
				// Cleared before delegating, so an exception still leaves the activity able to
				// save again.
				bSaving = false;
				return super.handleException(ex);
			}
		};
		mSetCameraIdTask.execute();
	}
}
