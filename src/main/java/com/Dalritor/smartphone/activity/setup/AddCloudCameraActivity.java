/*
 * Lets the user type or scan a cloud camera ID and a password, then stores the camera at the front
 * of a JSON array kept through JSONSharedPreferences. setUpView builds the form. A placeholder
 * field gives way to the prefix and ID fields on first focus, the ID is uppercased when it loses
 * focus, and touches outside text fields hide the keyboard. The QR button starts a ZXing scan
 * whose text reaches the ID field through onActivityResult. Saving validates the ID, rejects
 * duplicates, inserts the new entry at index 0 and finishes with RESULT_OK, while back and the
 * return button finish with RESULT_CANCELED.
 */
package com.Dalritor.smartphone.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCloudCameraActivity extends SmartphoneActivity {

    /**
     * Together these two strings name where the camera array is loaded from and saved to on every
     * save.
     */
    private final String STR_SavePath  = "SMARTPHNOE_";
    private final String STR_SaveIndex = "CLOUDCAMERA";



    /**
     * CamId, CamName and CamPas are filled in by the save listener just before validation and
     * building the JSON entry.
     */
    private String CamId = "";
    private String CamName = "";
    private String CamPas = "";
    private String CamCfm = "";


    private Button btnQRCode;
    private Button btnSave2Mobile;
    private Button mHomeBtn;

    private SmartphoneApplication mSmartphoneApplication;

    private EditText editTmp;
    private EditText editID;
    private EditText editID_prefix;
    private EditText editName;
    private EditText editPass;
    private EditText editConfirm;

    private InputMethodManager imm;


    /**
     * Reloaded from preferences on every save, so it always reflects the stored list rather than
     * an earlier copy.
     */
    private JSONArray jArray;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSmartphoneApplication = (SmartphoneApplication) getApplication();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setUpView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Does nothing when no view has focus, because the window token used to hide the keyboard
     * comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if(activity.getCurrentFocus()!=null){
            InputMethodManager inputMethodManager =(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Walks the view tree depth first. Each non-EditText view gets a touch listener that hides the
     * keyboard and returns false, so the touch still reaches the view's own handling. EditText
     * views get no listener, so tapping a field keeps the keyboard up.
     */
    public void setupUIforHideKeyboard(View view) {

        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(AddCloudCameraActivity.this);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUIforHideKeyboard(innerView);
            }
        }else{
            return;
        }
    }

    /**
     * Follows getParent until it reaches null and returns the topmost ancestor; it is called from
     * setUpView during onCreate.
     */
    private View getOldestParent(View child) {
        View temp = child;

        while (temp.getParent() != null) {
            temp = (View) temp.getParent();
        }

        return temp;
    }

    private void setUpView() {

        String strLanguage = Locale.getDefault().getLanguage();
        setContentView(R.layout.add_cloud_camera);

        mHomeBtn = (Button) findViewById(R.id.settings_cam_return);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Passing "CANCEL" makes toCameraCloudNScanListActivity finish with
                // RESULT_CANCELED.
                toCameraCloudNScanListActivity("CANCEL");
            }
        });

        btnQRCode = (Button) findViewById(R.id.btn_qr_code);
        editTmp   = (EditText) findViewById(R.id.settings_account_edittext_uid_tmp);
        editID     = (EditText) findViewById(R.id.settings_account_edittext_uid);
        editID_prefix = (EditText) findViewById(R.id.settings_account_edittext_uid_prefix);
        editName     = (EditText) findViewById(R.id.settings_account_edittext_description);

        editPass = (EditText) findViewById(R.id.settings_account_edittext_password);
        editConfirm = (EditText) findViewById(R.id.settings_account_edittext_confirm);

        btnSave2Mobile = (Button) findViewById(R.id.settings_cam_save_to_mobile);


        btnQRCode.setOnClickListener(clickQRCodeBtnListener);

        btnSave2Mobile.setOnClickListener(clickSave2MobileBtnListener);

        // The placeholder works only once. On its first focus it hides itself, shows the prefix
        // and ID fields and hands focus to the ID field, and once GONE it cannot take focus again.
        editTmp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editTmp.setVisibility(View.GONE);
                    editID_prefix.setVisibility(View.VISIBLE);
                    editID.setVisibility(View.VISIBLE);

                    editID.requestFocus();
                }
            }

        });
        editID.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        editID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the ID is uppercased and the caret moves to the start, so the
                // beginning of a long ID is what shows. On gaining focus the caret goes to the end
                // and the keyboard request is posted, so it runs after the current focus change
                // has been handled.
                if( !hasFocus){
                    String strUp = editID.getText().toString().toUpperCase();
                    editID.setText(strUp);
                    editID.setSelection(0);
                    editID_prefix.setEnabled(false);
                } else {
                    editID.setSelection(editID.getText().toString().length());
                    editID_prefix.setEnabled(true);
                    editID.post(new Runnable() {
                        @Override
                        public void run() {
                            imm.showSoftInput(editID, 1);
                        }
                    });
                }
            }

        });
        // Any focus on the prefix field is passed straight to the ID field, so the prefix behaves
        // as a label in front of the ID.
        editID_prefix.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus) {
                    editID.requestFocus();
                }
            }
        });


        // Starting from the topmost ancestor covers every view on the screen, not just the ID
        // field's own container.
        setupUIforHideKeyboard(getOldestParent(editID));

    }

    private Button.OnClickListener clickQRCodeBtnListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The scanner result comes back later through onActivityResult, not from this call.
            IntentIntegrator integrator = new IntentIntegrator(AddCloudCameraActivity.this);
            integrator.initiateScan();
        }
    };


    private Button.OnClickListener clickSave2MobileBtnListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Uppercasing here as well means a typed "ab12cd34" is saved as "AB12CD34" even if
                // the field never lost focus.
                String strUp = editID.getText().toString().toUpperCase();
                editID.setText(strUp);
                editID.setSelection(strUp.length());

                CamId = "" + editID.getText().toString();
                // The display name is the prefix string resource followed by the ID.
                CamName= getString(R.string.ID_PJ_Prefix) + CamId;
                CamPas = editPass.getText().toString();
                // An empty ID shows the need-ID alert, and an ID under 8 characters, such as
                // "ABC1234" with 7, shows the invalid-ID alert. In both cases nothing is saved and
                // the activity stays open.
                if( CamId.length() == 0)
                    showNGAlert( getString(R.string.ID_NeedCameraID));
                else if( CamId.length() < 8)
                    showNGAlert(getString(R.string.ID_InvalidCameraID));
                else {
                    String strCloudJson ;

                    // The empty array is replaced at once by the loaded one. The count log and the
                    // duplicate scan both allow for a null result.
                    jArray = new JSONArray();
                    jArray = JSONSharedPreferences.loadJSONArray(AddCloudCameraActivity.this, STR_SavePath, STR_SaveIndex);

                    Log.i("ModaLog", "jArray count: " + (null == jArray ? 0 : jArray.length()));

                    // JSONObject.quote escapes quotes and backslashes in each field, so the
                    // concatenated text parses into a one-element array.
                    strCloudJson = "[" +
                            "{\"CameraID\":" + JSONObject.quote(CamId) + "," +
                            "\"CameraName\":" + JSONObject.quote(CamName) + "," +
                            "\"Password\":" + JSONObject.quote(CamPas)
                            + "}]";


                    JSONArray jArrayIn = new JSONArray(strCloudJson);

                    Log.i("ModaLog", "strCloudJson for camera: " + CamId);
                    Log.i("ModaLog", "jArrayIn count: " + jArrayIn.length());

                    // The duplicate test is an exact, case-sensitive match on CameraID. On a match
                    // the alert is shown and nothing is written.
                    if( null != jArray && jArray.length() != 0 )
                    {
                        for (int i = 0; i < jArray.length(); ++i) {
                            String id = jArray.getJSONObject(i).getString("CameraID");
                            if (id.equals(CamId)) {
                                showNGAlert("Camera ID already exist!");
                                return ;
                            }
                        }
                        // shift the stored cameras one place back to make room at index 0
                        int iEnd = jArray.length();
                        // Copying from the end keeps each value from being overwritten before it
                        // is moved. For [A,B,C], i=3, 2 and 1 give [A,A,B,C], and the put at index
                        // 0 below then yields [new,A,B,C].
                        for( int i = iEnd; i > 0; i--)
                            jArray.put( i, jArray.get(i-1));
                    }

                    jArray.put( 0, jArrayIn.get(0));
                    // The whole array is written back under the same path and key it was loaded
                    // from.
                    JSONSharedPreferences.saveJSONArray(AddCloudCameraActivity.this, STR_SavePath, STR_SaveIndex, jArray);

                    setResult( RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                // onClick cannot throw a checked exception, so the JSONException is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }

    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for results that did not come from the scanner. A null
        // or empty scan leaves the ID field unchanged. Scanned text is not uppercased here, only
        // on focus loss or save.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // handle scan result
            Log.i("ModaLog", "scanResult contents:" + scanResult.getContents());
            Log.i("ModaLog", "scanResult:" + scanResult);
            if( scanResult.getContents() != null && scanResult.getContents().length() > 0 ){
                editID.setText(scanResult.getContents());
            }
        }else{
            Log.i("ModaLog", "scanResult is null");
        }
    }




    /**
     * The dialog cannot be cancelled by back or an outside touch, so only its OK button closes it.
     */
    private void showNGAlert( String msg) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle( getString( R.string.app_name)).setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.ID_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Back finishes with RESULT_CANCELED and Home opens the launcher, and both report the key as
     * handled. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle; // 是否截留鍵事件

        isHandle = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) { // Back鍵事件

            setResult( RESULT_CANCELED);
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) { // Home鍵事件
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }

        return isHandle;
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * "DIRECT" returns RESULT_OK with extra SWITCH=DIRECT. Any value other than "CANCEL" or
     * "DIRECT" finishes without setting a result.
     */
    void toCameraCloudNScanListActivity(String result)
    {
        if (result.equals("CANCEL")) {
            setResult( RESULT_CANCELED);
        } else if (result.equals("DIRECT")) {
            Intent it = new Intent();
            it.putExtra("SWITCH", "DIRECT");
            setResult(RESULT_OK, it);
        }

        finish();
    }
}
