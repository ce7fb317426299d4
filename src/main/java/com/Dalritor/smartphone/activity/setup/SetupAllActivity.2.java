package com.Dalritor.smartphone.activity.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.Log;
import java.util.Locale;

public class SetupAllActivity extends SmartphoneActivity {
    private String wifi_id;
    private String password;
    private String comfirmPassword;
    CameraGeneralSetting cameraSetting;
    private CarCamcorderGeneralSetting carcamcorderSetting;
    private EditText camera_name_et, password_et, comfirm_password_et;
    private ToggleButton time_lapse_tbtn;

    private ToggleButton sound_tbtn;
    private ToggleButton tv_system_tbtn;
    private ToggleButton auto_recording_tbtn;
    private ToggleButton voice_recording_tbtn;
    private ToggleButton lcdTimeout_tbtn;
    private ToggleButton resolution_resolution_fhd_hd;
    private ToggleButton resolution_1296p_1080p;
    private ToggleButton delayed_shutdown_tbtn;
    private ToggleButton motion_detector_tbtn;
    private ToggleButton gSensorOff_tbtn;
    private ToggleButton gSensorH_tbtn;
    private ToggleButton gSensorL_tbtn;

    /**
     * bIDModified records whether the composed Wi-Fi ID differs from the last saved one.
     * bAnyModified records whether any setting toggle was tapped.
     */
    private boolean bIDModified = false;
    private boolean bAnyModified = false;
    /**
     * An empty value means no ID has been saved in this screen yet, and the save check then treats
     * the ID as unchanged.
     */
    private String wifi_id_last_save = "";
    private final View.OnClickListener clickSoundBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any toggle tap marks the settings as modified, even when the result matches the
            // starting value.
            bAnyModified = true;
            String language = Locale.getDefault().toString();
            Log.d("dh", "Locale.getDefault():" + Locale.getDefault().toString());
            // For the ru_RU locale the toggle meaning is inverted: checked writes "OFF" and
            // unchecked writes "ON". Every other locale maps checked to "ON".
            if (language.equals("ru_RU")) {
                if (sound_tbtn.isChecked()) {
                    Log.d("dh", "sound_tbtn:ru_RU off");
                    cameraSetting.getCameraGeneralSetting().setSound("OFF");
                } else {
                    Log.d("dh", "sound_tbtn:ru_RU on");
                    cameraSetting.getCameraGeneralSetting().setSound("ON");
                }
            } else {
                if (sound_tbtn.isChecked()) {
                    Log.d("dh", "sound_tbtn:on");
                    cameraSetting.getCameraGeneralSetting().setSound("ON");
                } else {
                    Log.d("dh", "sound_tbtn:off");
                    cameraSetting.getCameraGeneralSetting().setSound("OFF");
                }
            }
        }
    };

    private final View.OnClickListener clickTVSystemBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            if (tv_system_tbtn.isChecked()) {
                cameraSetting.getCameraGeneralSetting().setTVSystem("60HZ");
            } else {
                cameraSetting.getCameraGeneralSetting().setTVSystem("50HZ");
            }
        }
    };

    private final View.OnClickListener clickAutoRecordingBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            if (auto_recording_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setAutoRecording("ON");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setAutoRecording("OFF");
            }
        }
    };

    private final View.OnClickListener clickMotionDetectorBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Motion detector and time lapse exclude each other. Turning this on also unchecks the
            // time-lapse toggle and writes "OFF" for time lapse, so the model and the UI stay in
            // step.
            if (motion_detector_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("ON");
                time_lapse_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setTime_lapse("OFF");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("OFF");

            }
        }
    };

    private final View.OnClickListener clickVoiceRecordBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            if (voice_recording_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setVoiceRecording("ON");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setVoiceRecording("OFF");
            }
        }
    };

    private final View.OnClickListener clickLcdTimeOutBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            if (lcdTimeout_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setLcdTimeOut("ON");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setLcdTimeOut("OFF");
            }
        }
    };

    private final View.OnClickListener clickResolution_1296p_1080pBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Checked selects "1296P" and shows an alert that the phone may not play it; the alert
            // only cancels itself and does not undo the choice. Unchecked falls back to "FHD".
            if (resolution_1296p_1080p.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setResolution("1296P");
                ItemUtil.showAlert(SetupAllActivity.this,
                        getString(R.string.ID_MobileMayNotSupportSuperHD),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setResolution("FHD");
            }
        }
    };

    private final View.OnClickListener clickResolution_fhd_hdBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // This toggle and the 1296P/1080P toggle both write the same resolution field, so
            // whichever was tapped last wins.
            if (resolution_resolution_fhd_hd.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setResolution("FHD");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setResolution("HD30");
            }

        }
    };

    private final View.OnClickListener clickTimelapseBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // The mirror of the motion-detector rule: turning time lapse on switches motion
            // detection off in both the toggle and the setting.
            if (time_lapse_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setTime_lapse("ON");
                motion_detector_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("OFF");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setTime_lapse("OFF");

            }
        }
    };

    private final View.OnClickListener clickDelayedShutdownBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            if (delayed_shutdown_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("10SEC");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("OFF");
            }
        }
    };

    /**
     * Unlike the other listeners, the G-sensor handlers do not set bAnyModified.
     */
    private final View.OnClickListener clickgSensorOff_BbtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The second label in this message prints the H toggle's state, not Off's.
            Log.i("ModaLog",
                    "clickgSensorOff_BbtnListener,gSensorOff_tbtn.isChecked="
                            + gSensorOff_tbtn.isChecked() + " gSensorOff_tbtn.isChecked= " + gSensorH_tbtn.isChecked() + " gSensorL_tbtn.isChecked=" + gSensorL_tbtn.isChecked());
            // Both branches do the same thing: the Off button is forced checked and H and L are
            // unchecked. This makes the three G-sensor buttons act as a radio group, and tapping
            // the selected one again cannot leave all three unchecked.
            if (gSensorOff_tbtn.isChecked()) {
                gSensorOff_tbtn.setChecked(true);
                gSensorH_tbtn.setChecked(false);
                gSensorL_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("OFF");
            } else {
                gSensorOff_tbtn.setChecked(true);
                gSensorH_tbtn.setChecked(false);
                gSensorL_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("OFF");
            }

        }
    };

    private final View.OnClickListener clickgSensorH_BbtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("ModaLog",
                    "clickgSensorH_BbtnListener,gSensorOff_tbtn.isChecked="
                            + gSensorOff_tbtn.isChecked() + " gSensorOff_tbtn.isChecked= " + gSensorH_tbtn.isChecked() + " gSensorL_tbtn.isChecked=" + gSensorL_tbtn.isChecked());
            // Radio-group behaviour for "H": it stays checked whatever the tap did, and the other
            // two are cleared.
            if (gSensorH_tbtn.isChecked()) {
                gSensorH_tbtn.setChecked(true);
                gSensorOff_tbtn.setChecked(false);
                gSensorL_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("H");
            } else {
                gSensorH_tbtn.setChecked(true);
                gSensorOff_tbtn.setChecked(false);
                gSensorL_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("H");

            }

        }
    };
    private final View.OnClickListener clickgSensorL_BbtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("ModaLog",
                    "clickgSensorL_BbtnListener,gSensorOff_tbtn.isChecked="
                            + gSensorOff_tbtn.isChecked() + " gSensorOff_tbtn.isChecked= " + gSensorH_tbtn.isChecked() + " gSensorL_tbtn.isChecked=" + gSensorL_tbtn.isChecked());
            // Radio-group behaviour for "L": it stays checked whatever the tap did, and the other
            // two are cleared.
            if (gSensorL_tbtn.isChecked()) {
                gSensorL_tbtn.setChecked(true);
                gSensorH_tbtn.setChecked(false);
                gSensorOff_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("L");

            } else {
                gSensorL_tbtn.setChecked(true);
                gSensorH_tbtn.setChecked(false);
                gSensorOff_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("L");

            }

        }
    };

    /**
     * These listeners only mark the screen as modified; they change no setting value.
     */
    private final View.OnClickListener clickLightBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickNightModeBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickSlowMotionBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickTimeLapseBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickSelfTimerBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickSaveIdBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Pick the SSID prefix by model: the ID_PJ_Prefix string for U30R/R30/R40/R50/R60,
            // "C2-" for C120/C200, and "U2-" for any other model, then append the typed name.
            if ((mSmartphoneApplication.getModel().equals("U30R")
                    || mSmartphoneApplication.getModel().equals("R30")
                    || mSmartphoneApplication.getModel().equals("R40")
                    || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication
                    .getModel().equals("R60"))) {
                wifi_id = getString(R.string.ID_PJ_Prefix)
                        + camera_name_et.getText().toString();

                // bIDModified stays false when nothing was saved yet, when the name equals the
                // last saved ID, or when the part after the prefix equals cameraIdLast6Char. With
                // prefix "C2-" and cameraIdLast6Char "A1B2C3", typing "A1B2C3" gives "C2-A1B2C3"
                // and counts as unchanged.
                if (wifi_id_last_save.equals("")
                        || wifi_id_last_save.equals(wifi_id)
                        || wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()).equals(cameraIdLast6Char)
                ) {
                    bIDModified = false;

                } else {

                    bIDModified = true;
                }

            } else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
                wifi_id = "C2" + "-" + camera_name_et.getText().toString();
                if (wifi_id_last_save.equals("")
                        || wifi_id_last_save.equals(wifi_id)
                        || wifi_id.substring(("C2" + "-").length()).equals(cameraIdLast6Char)
                ) {
                    bIDModified = false;

                } else {

                    bIDModified = true;
                }

            } else {

                wifi_id = "U2" + "-" + camera_name_et.getText().toString();

                if (wifi_id_last_save.equals("")
                        || wifi_id_last_save.equals(wifi_id)
                        || wifi_id.substring(("U2" + "-").length()).equals(cameraIdLast6Char)
                ) {
                    bIDModified = false;
                } else {
                    bIDModified = true;
                }
            }

            password = password_et.getText().toString();
            comfirmPassword = comfirm_password_et.getText().toString();

            // The name must be 1 to 29 characters. Length checks run before the password match
            // check, so only one message shows per tap, and confirm2SaveId is reached only when
            // all checks pass.
            if (camera_name_et.getText().toString().length() < 1
                    || camera_name_et.getText().toString().length() > 29) {

                MyToast.makeText(SetupAllActivity.this,
                        getString(R.string.ID_CameraNameLength4to32), 1)
                        .show();
            } else if ((password_et.getText().toString().length() < 4 && password_et
                    .getText().toString().length() > 0)
                    || password_et.getText().toString().length() > 12) {

                MyToast.makeText(SetupAllActivity.this,
                        getString(R.string.ID_PasswordLength8to63), 1).show();
            } else {
                // The confirmation must equal the password exactly, so an empty password needs an
                // empty confirmation.
                if (!password.equals(comfirmPassword)) {

                    showNGAlert(getString(R.string.ID_InconsistentPassword));

                } else {
                    confirm2SaveId();
                }

            }

        }
    };

    private SmartphoneApplication mSmartphoneApplication;
    /**
     * Compared with the typed name (the Wi-Fi ID without its prefix) to decide whether the ID
     * really changed.
     */
    private String cameraIdLast6Char;
    private Dialog dialog;


}
