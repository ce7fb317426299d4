package com.Dalritor.smartphone.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.CountryCode;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;

/**
 * Setup screen for one camera: validates the edited name and password fields per model family,
 * then hands off to the save flow. Tab switches are held back until canChangeTabFlag is set, so a
 * pending edit is not lost.
 */
public class SetupAllActivity extends SmartphoneActivity
{

  private static WifiManager wifiManager;
  static boolean savetoCameraCloudNScanListActivityflag = false;
  static boolean savetoChangeTabflag = false;
  private WifiInfo wifiInfo;
  private WifiReceiver receiverWifi;

  private PhoneMainActivity mPhoneMainActivity;
  private SmartphoneApplication mSmartphoneApplication;
  private CameraService mCameraService;

  private boolean bFormating = false;

  private Camera mCamera;
  private List<Camera> mCameraList;
  private Dialog dialog;
  private EditText camera_name_et;
  private EditText password_et;
  private EditText comfirm_password_et;
  private EditText et_email;
  private Button r40_save_all_ok_btn;
  private ToggleButton resolution_1296p_1080p;
  private ToggleButton resolution_resolution_fhd_hd;
  private ImageView resolution_1296p_line;
  private LinearLayout resolution_1296p_LL;

  private TextView cloudAP_ssid_text;
  private JSONArray jsonArray;
  private Timer timer;
  private String mPowerFrequencyInMobileLocale;

  private String password;
  private String comfirmPassword;
  private boolean loadCameraStatu;
  private boolean loadCameraStatu4in1;
  private int cntGetCameraStatusFail = 0;
  private boolean getSetup = false;
  private boolean bIDModified = false;

  private String wifi_id;
  private String wifi_id_last_save = "";
  private String cameraIdLast6Char;

  private boolean canChangeTabFlag = false;
  private final View.OnClickListener clickR40OkBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      // Only these models rebuild wifi_id from the ID_PJ_Prefix string plus the typed name. For
      // other models, wifi_id and bIDModified keep whatever value they last had.
      if((mSmartphoneApplication.getModel().equals("U30R"))
              || (mSmartphoneApplication.getModel().equals("R30"))
              || (mSmartphoneApplication.getModel().equals("R40"))
              || (mSmartphoneApplication.getModel().equals("R50"))
              || (mSmartphoneApplication.getModel().equals("R60"))
      )
      {
        wifi_id = getString(R.string.ID_PJ_Prefix) + camera_name_et.getText().toString();

        // An empty wifi_id_last_save means no earlier ID is known, so the ID never counts as
        // modified. Otherwise any difference from the last saved ID marks it modified.
        if(!wifi_id_last_save.equals(""))
        {
          if(!wifi_id_last_save.equals(wifi_id))
          {
            bIDModified = true;
          }
          else
          {
            bIDModified = false;
          }
        }
        else
        {
          bIDModified = false;
        }
      }
      Log.d("ModaLog", "SetupAllActivity clickR40OkBtnListener: wifi_id_last_save:" + wifi_id_last_save + ", wifi_id:" + wifi_id  + ", bIDModified:" + bIDModified +
              ",cameraIdLast6Char:" + cameraIdLast6Char);
      password = password_et.getText().toString();
      comfirmPassword = comfirm_password_et.getText().toString();
      // The email check only looks for an "@" character. A result of -1 means there is none.
      int pos_et_email = et_email.getText().toString().indexOf("@");
      // The name must be 1 to 29 characters. An empty name and a 30-character name both get the
      // toast and stop the save.
      if(camera_name_et.getText().toString().length()<1 || camera_name_et.getText().toString().length()>29)
      {
        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CameraNameLength4to32), 1).show();
      }
      else if((password_et.getText().toString().length()<8 && password_et.getText().toString().length()>0) || password_et.getText().toString().length()>63)
      {
        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_PasswordLength8to63), 1).show();
      }
      else if(!password.equals(comfirmPassword))
      {
        showNGAlert(getString(R.string.ID_InconsistentPassword));
      }
      else if(pos_et_email==-1 && !cloudAP_ssid_text.getText().toString().equals((getString(R.string.ID_Click2AddCloudAP))))
      {
        ItemUtil.showAlertNoBackHandle(SetupAllActivity.this, getString(R.string.ID_AskEmail), getString(R.string.ID_OK), new DialogInterface.OnClickListener(){
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
      }
      else
      {
        confirm2SaveR40All();
      }
    }
  };

  private final View.OnClickListener clickOkBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      confirm2Save();
    }
  };

  private final View.OnClickListener clickCarCamOKBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      confirm2SaveForCarCam();
    }
  };

  private final View.OnClickListener clickCxxOKBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200"))
      {
        wifi_id = "C2-" + camera_name_et.getText().toString();

        if(!wifi_id_last_save.equals(""))
        {
          // On C120/C200, a changed ID is not counted as modified if the typed name equals
          // cameraIdLast6Char. For example, "C2-" plus those six characters is treated as
          // unchanged.
          if(!wifi_id_last_save.equals(wifi_id) && !wifi_id.substring("C2-".length()).equals(cameraIdLast6Char))
          {
            bIDModified = true;
          }
          else
          {
            bIDModified = false;
          }
        }
        else
        {
          bIDModified = false;
        }
      }
      else
      {
        // Every model other than C120/C200 handled here uses the "U2-" prefix with the same
        // modified-ID rule.
        wifi_id = "U2-" + camera_name_et.getText().toString();

        if(!wifi_id_last_save.equals(""))
        {
          if(!wifi_id_last_save.equals(wifi_id) && !wifi_id.substring("U2-".length()).equals(cameraIdLast6Char))
          {
            bIDModified = true;
          }
          else
          {
            bIDModified = false;
          }
        }
        else
        {
          bIDModified = false;
        }
      }

      password = password_et.getText().toString();
      comfirmPassword = comfirm_password_et.getText().toString();
      if(camera_name_et.getText().toString().length()<1 || camera_name_et.getText().toString().length()>29)
      {
        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CameraNameLength4to32), 1).show();
      }
      else if((password_et.getText().toString().length()<4 && password_et.getText().toString().length()>0) || password_et.getText().toString().length()>12)
      {
        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_PasswordLength8to63), 1).show();
      }
      else if(!password.equals(comfirmPassword))
      {
        showNGAlert(getString(R.string.ID_InconsistentPassword));
      }
      else
      {
        callCxxSetCameraSetupApi();
      }
    }
  };

  private final View.OnClickListener clickSaveToCameraBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      confirm2SaveCloudR40();
    }
  };

  /**
   * Fires on the "CHANGETABBROADCAST" action. It is ignored until tab changes are allowed and
   * while a format is running. If there are unsaved edits, it saves them first and lets the save
   * path switch the tab. Otherwise it switches the tab at once.
   */
  private BroadcastReceiver ChangeTabReceiver = new BroadcastReceiver(){

    @Override
    public void onReceive(Context context, Intent intent)
    {
      if(canChangeTabFlag)
      {
        if(!bFormating)
        {
          if(checkSetupItemIfModify())
          {
            // This flag must be set before performClick, so the save flow knows to change the tab
            // once the save is finished.
            savetoChangeTabflag = true;
            r40_save_all_ok_btn.performClick();
          }
          else
          {
            mPhoneMainActivity.changeTab();
          }
        }
      }
    }};

  @Override
  protected void onCreate ( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);
    mPhoneMainActivity = getPhoneMainActivity();
    mSmartphoneApplication = (SmartphoneApplication) getApplication();
    mCameraService = mSmartphoneApplication.getCameraService();
    wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    wifiInfo = wifiManager.getConnectionInfo();
    setUpView();
  }

  @Override
  protected void onResume ( )
  {
    super.onResume();
    // Tab changes stay blocked until mMyCanChangeTabRunnable runs 2500 ms after resume.
    canChangeTabFlag = false;

    // power frequency from the phone's locale
    String country = Locale.getDefault().getCountry();
    CountryCode cc  = CountryCode.getCountryCodeA2(country);
    // If the locale country has no CountryCode entry, the power frequency falls back to "50HZ".
    // Otherwise the country's value gets "HZ" appended, so 60 becomes "60HZ".
    if(cc==null)
    {
      mPowerFrequencyInMobileLocale = "50HZ";
    }
    else
    {
      mPowerFrequencyInMobileLocale = cc.getCountryPF()+"HZ";
    }
    Log.i("ModaLog", "SetupAllActivity onResume, country:"+country+", cc:"+cc+", PF:"+mPowerFrequencyInMobileLocale);

    mSmartphoneApplication = (SmartphoneApplication) getApplication();
    mCameraService = mSmartphoneApplication.getCameraService();
    mPhoneMainActivity = getPhoneMainActivity();

    setOnOffIconByLanguage();

    timer = new Timer();
    loadCameraStatu = true;
    loadCameraStatu4in1 = true;
    cntGetCameraStatusFail = 0;

    // Both receivers are registered on every resume, so each must be unregistered the same number
    // of times to avoid duplicate deliveries.
    IntentFilter intentFilter1 = new IntentFilter("CHANGETABBROADCAST");
    registerReceiver(ChangeTabReceiver, intentFilter1);

    receiverWifi = new WifiReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    registerReceiver(receiverWifi, intentFilter);
    mCamera = mSmartphoneApplication.getCamera();

    // use the quad view camera list if there is one
    Log.d("ModaLog", "SetupAllActivity getQuadViewCameraList:" + mSmartphoneApplication.getQuadViewCameraList());
    // The quad-view list is copied into mCameraList instead of reusing the same list, so clearing
    // mCameraList later does not empty the application's list.
    if(mSmartphoneApplication.getQuadViewCameraList()!=null)
    {
      if(mCameraList==null)
      {
        mCameraList = new ArrayList<Camera>();
      }
      List<Camera> tempCameraList = new ArrayList<Camera>();
      mCameraList.clear();
      for(Camera tempList:mSmartphoneApplication.getQuadViewCameraList())
      {
        mCameraList.add(tempList);
      }
    }
    else{
      mCameraList = mCameraService.getCameraList(false);
    }

    Log.i("ModaLog", "Debuglog: SetupAllActivity: mCameraList="+mCameraList);
    // getSetup skips one reload of the camera settings. It is reset straight after, so only the
    // next resume is affected.
    if(!getSetup)
    {
      jsonArray = new JSONArray();
      // mCamera comes from the application and is dereferenced here without a null check.
      getCameraAllSetupSetting(mCamera.getIp(), mCamera.getPort());
    }
    getSetup = false;

    setCameraView();

      // When there are cameras, task 5 runs every 3000 ms and task 1 every 1000 ms. With no
      // cameras, only a single run of task 1 is scheduled.
      if(mCameraList != null && mCameraList.size() > 0)
      {
        setTimerTask(5, 0, 3000);
        setTimerTask(1, 0, 1000);
      }
      else
      {
        setTimerTask(1);
      }

    Handler myHandler2 = new Handler();
    myHandler2.postDelayed(mMyCanChangeTabRunnable,2500);

	Log.d("dh", "Model:"+mSmartphoneApplication.getModel());
	Log.d("dh", "PN:"+mSmartphoneApplication.getPn());
    // The 1296p row is shown for every model. On R50 with PN "A10", the FHD/HD toggle replaces the
    // 1296p/1080p toggle.
    if(mSmartphoneApplication.getModel().equals("R50"))
    {
      resolution_1296p_line.setVisibility(View.VISIBLE);
      resolution_1296p_LL.setVisibility(View.VISIBLE);
      if(mSmartphoneApplication.getPn().equals("A10"))
      {
        resolution_1296p_1080p.setVisibility(View.GONE);
        resolution_resolution_fhd_hd.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      resolution_1296p_line.setVisibility(View.VISIBLE);
      resolution_1296p_LL.setVisibility(View.VISIBLE);
    }
	
  }

  public static void hideSoftKeyboard(Activity activity) {
    // Without a focused view there is no window token to hide the keyboard from, so the call is
    // skipped.
    if (activity.getCurrentFocus() != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0 );
    }
  }

  /**
   * Sets touch listeners on the view tree so that touching outside a text box hides the keyboard.
   * @param view
   */
  public void setupUIforHideKeyboard(View view) {
    // Set up touch listener for non-text box views to hide keyboard.
    if (!(view instanceof EditText)) {
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          hideSoftKeyboard(SetupAllActivity.this);
          // Returning false lets the touch go on to the view's own handling, so clicks still work.
          return false;
        }
      });
    }
    // If a layout container, iterate over children and seed recursion.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View innerView = ((ViewGroup) view).getChildAt(i);
        setupUIforHideKeyboard(innerView);
      }
    }
  }

  private View getOldestParent(View view)
  {
    View oldestParent = view;
    // Walks up the parent chain until it reaches a view whose parent is null. The cast assumes
    // every parent along the way is a View.
    while ((oldestParent.getParent() != null))
      oldestParent = (View) oldestParent.getParent();
    return oldestParent;
  }

  /**
   * format SD
   */
  private final View.OnClickListener clickFormatBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      formatSD();
    }
  };

  /**
   * Allows tab changes again and opens the camera list screen.
   */
  private Runnable mMytoCameraCloudNScanListActivityRunnable = new Runnable(){
    public void run()
    {
      // Clears the save-then-navigate flag before leaving, so a later save does not open the list
      // screen again.
      canChangeTabFlag = true;
      savetoCameraCloudNScanListActivityflag = false;
      toCameraCloudNScanListActivity();
    }
  };

  /**
   * Allows tab changes again and switches the main activity's tab.
   */

  private Runnable mMytoChangeTabRunnable = new Runnable(){
    public void run()
    {
      // Clears savetoChangeTabflag so a later save does not switch the tab again.
      canChangeTabFlag = true;
      savetoChangeTabflag = false;
      mPhoneMainActivity.changeTab();
    }
  };

  private Runnable mMyCanChangeTabRunnable = new Runnable(){
    public void run()
    {
      canChangeTabFlag = true;
    }
};

}
