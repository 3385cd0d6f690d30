/*
 * Alarm settings screen with three switches for status bar, sound and vibration alerts. Preference
 * keys come from string resources and each switch state is stored as the string "true" or "false"
 * in the alarm-setting preferences file. initPage runs in a fixed order: keys first, then switch
 * states read from preferences, then change listeners, so loading the saved states does not write
 * them back. Each later toggle is saved immediately with a synchronous commit.
 */
package cn.com.dranotec.shuizhitongapp.bp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.dranotec.shuizhitongapp.ApplicationExtension;
import cn.com.dranotec.shuizhitongapp.InteractingFragment;
import cn.com.dranotec.shuizhitongapp.R;

import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_alarm_setting)
public class AlarmSettingFragment extends InteractingFragment {

    private static final String TAG = "AlarmSettingFragment";

    @App
    ApplicationExtension application;

    @ViewById
    SwitchButton swStatusBarAlert;
    @ViewById
    SwitchButton swSoundAlert;
    @ViewById
    SwitchButton swVibratorAlert;

    private Activity contextActivity;

    private String Key_Status_Bar_Alert;
    private String Key_Sound_Alert;
    private String Key_Vibrator_Alert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        contextActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initPage() {

        // The title view belongs to the hosting activity's layout, so any host must contain
        // txtTitle.
        TextView tv = (TextView)contextActivity.findViewById(R.id.txtTitle);
        tv.setText(R.string.alarm_setting);

        // Keys must be set before the switches are read or listened to; otherwise the preference
        // lookups and saves would use null keys.
        setKeyConst();
        
        // Listeners are attached only after this call, so setting the initial checked states saves
        // nothing.
        setSwitchButtonUIStatus();
        
        swStatusBarAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSwitchButtonStatus(Key_Status_Bar_Alert, isChecked);
            }
        });
        swSoundAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSwitchButtonStatus(Key_Sound_Alert, isChecked);
            }
        });
        swVibratorAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSwitchButtonStatus(Key_Vibrator_Alert, isChecked);
            }
        });
    }
    
    void setKeyConst() {
        Key_Status_Bar_Alert = getResources().getString(R.string.AlarmSetting_StatusBarAlert);
        Key_Sound_Alert = getResources().getString(R.string.AlarmSetting_SoundAlert);
        Key_Vibrator_Alert = getResources().getString(R.string.AlarmSetting_VibratorAlert);
    }

    void saveSwitchButtonStatus(String alertKey, boolean isChecked) {
        SharedPreferences sp = getActivity().getSharedPreferences(application.FLAG_ALARM_SETTING, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();

        // Stored as a string, not a boolean, so readers of this file must use getString and parse
        // the value.
        editor.putString(alertKey, Boolean.toString(isChecked));

        // commit writes synchronously and reports success, which is only logged.
        if (editor.commit()) {
            Log.i(TAG, "saveSwitchButtonStatus: 报警设置保存成功。" + alertKey);
        } else {
            Log.i(TAG, "saveSwitchButtonStatus: 报警设置保存失败。" + alertKey);
        }
    }
    
    void setSwitchButtonUIStatus() {

        SharedPreferences sp = getActivity().getSharedPreferences(application.FLAG_ALARM_SETTING, Context.MODE_APPEND);

        // Missing keys default to "true", so every alert starts switched on. Boolean.parseBoolean
        // turns anything other than "true", ignoring case, into false.
        String statusBarAlert = sp.getString(Key_Status_Bar_Alert, "true");
        String soundAlert = sp.getString(Key_Sound_Alert, "true");
        String vibratorAlert = sp.getString(Key_Vibrator_Alert, "true");

        swStatusBarAlert.setChecked(Boolean.parseBoolean(statusBarAlert));
        swSoundAlert.setChecked(Boolean.parseBoolean(soundAlert));
        swVibratorAlert.setChecked(Boolean.parseBoolean(vibratorAlert));
    }


}
