/*
 * Polls for the latest alarm every 30 seconds while a token exists and alerts once per distinct
 * message. onStartCommand starts a single main-thread Handler loop. Each tick runs the request in
 * the background and passes any message to the UI thread, where it is checked against the last
 * stored one and then shown as a notification, sound or vibration per the alarm settings. REST
 * errors are only logged.
 */
package cn.com.dranotec.shuizhitongapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import cn.com.dranotec.shuizhitongapp.ApplicationExtension;
import cn.com.dranotec.shuizhitongapp.R;
import cn.com.dranotec.shuizhitongapp.bp.AlarmManagerActivity_;
import cn.com.dranotec.shuizhitongapp.common.Utility;
import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Message;
import cn.com.dranotec.shuizhitongapp.model.IAlarmRestClient;
import cn.com.dranotec.shuizhitongapp.model.RestClientErrorHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.rest.spring.annotations.RestService;

/**
 * 报警服务：已登录时定时获取最新报警信息，按报警设置提醒
 */
@EService
public class AlarmService extends Service implements RestClientErrorHandler.IRestClientError {
    private static final String TAG = "AlarmService";
    private static final long POLL_INTERVAL = 30 * 1000;    // 轮询间隔
    private static final int NOTIFICATION_ID = 1;
    private static final String KEY_LAST_MESSAGE = "Message";

    @App
    ApplicationExtension application;
    @RestService
    IAlarmRestClient mAlarmRestClient;
    @Bean
    RestClientErrorHandler mRestErrorHandler;

    /**
     * Bound to the looper of the thread that builds the service, so mPollTask runs there and only
     * launches the background request.
     */
    private final Handler mHandler = new Handler();
    /**
     * onStartCommand runs on every startService call, such as each screen broadcast; this flag
     * keeps it to one poll loop per service instance.
     */
    private boolean mIsPolling = false;
    private final Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            requestLastMessage();
            // requestLastMessage is dispatched to a background thread and returns at once, so
            // ticks stay 30 seconds apart however long the server takes.
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @AfterInject
    void afterInject() {
        mRestErrorHandler.setErrorHandler(this);
        mAlarmRestClient.setRestErrorHandler(mRestErrorHandler);
        mAlarmRestClient.setRootUrl(Utility.Constants.SERVER_BASE_URL);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mIsPolling) {
            mIsPolling = true;
            mHandler.post(mPollTask);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mPollTask);
        super.onDestroy();
    }

    @Background
    void requestLastMessage() {
        String token = application.getToken();
        // An empty token, as after logout, skips the request while the loop keeps ticking.
        if (token.equals("")) {
            return;
        }

        BaseEntity<Message> result = mAlarmRestClient.getLastMessage(token);
        // Each level of the response may be missing; only a successful result carrying a message
        // string reaches handleMessage.
        if (result != null && result.success && result.data != null && result.data.data != null) {
            handleMessage(result.data.data);
        }
    }

    @UiThread
    void handleMessage(String message) {
        // 同一条报警只提醒一次
        SharedPreferences sp = getSharedPreferences(application.FLAG_ALARM_MESSAGE, MODE_PRIVATE);
        // The last alerted text persists in preferences, so a message returned on every tick
        // alerts once, even after the service restarts; a different text replaces it.
        if (message.equals(sp.getString(KEY_LAST_MESSAGE, ""))) {
            return;
        }
        sp.edit().putString(KEY_LAST_MESSAGE, message).commit();

        if (isAlertOn(R.string.AlarmSetting_StatusBarAlert)) {
            showNotification(message);
        }
        if (isAlertOn(R.string.AlarmSetting_SoundAlert)) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (isAlertOn(R.string.AlarmSetting_VibratorAlert)) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Waits 0 ms, vibrates 500 ms, pauses 200 ms, vibrates 500 ms; repeat index -1 plays
            // the pattern once.
            vibrator.vibrate(new long[]{0, 500, 200, 500}, -1);
        }
    }

    /**
     * 报警设置，未设置时为开
     */
    private boolean isAlertOn(int keyResId) {
        SharedPreferences sp = getSharedPreferences(application.FLAG_ALARM_SETTING, MODE_PRIVATE);
        // Switches are stored as strings; a missing key reads as "true", so every alert is on
        // until switched off, and any text other than "true" parses as false.
        return Boolean.parseBoolean(sp.getString(getString(keyResId), "true"));
    }

    private void showNotification(String message) {
        Intent intent = new Intent(this, AlarmManagerActivity_.class);
        // With request code 0 and FLAG_UPDATE_CURRENT one PendingIntent is reused, and the fixed
        // NOTIFICATION_ID replaces the previous alarm notification instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.logo_small)
                .setContentTitle(getString(R.string.alarm_notification_title))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onRestClientExceptionThrown(String errMsg) {
        Log.e(TAG, "onRestClientExceptionThrown: " + errMsg);
    }
}
