/*
 * Robolectric tests for the settings, personal-center and alarm flows, each from a fresh sign-in:
 * alarm switches saved in the "as" preferences, feedback checks and submission, version status and
 * update, logout, alarm notifications from the polling service, and the crash log and screen.
 * ALARM is the alarm text the server returns.
 */
package cn.com.dranotec.shuizhitongapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.dranotec.shuizhitongapp.bp.AlarmManagerActivity_;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Alarm settings, feedback, My Center, alarms, crash.
 */
public class SettingsAndAlarmTest extends AppTestBase {
    private static final String ALARM = "一号取水口浊度超标：12.5 NTU";

    private boolean isChecked(String idName) {
        return ((CompoundButton) host.find(idName)).isChecked();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void alarmSwitchesAreSavedAndShownWhenReopened() {
        signIn();
        host.click("llSetting");
        assertTrue(isChecked("swSoundAlert"));

        host.click("swSoundAlert");
        // Switching off stores the string "false" under the sound key at once, the format
        // AlarmService.isAlertOn parses.
        assertEquals("false", prefs("as").getString(app.getString(R.string.AlarmSetting_SoundAlert), null));

        // The first back shows the exit toast and the second leaves; relaunching while still
        // signed in rebuilds the switches from preferences.
        host.back();
        host.back();
        launchTo(MainActivity_.class);
        host.click("llSetting");
        assertFalse(isChecked("swSoundAlert"));
        assertTrue(isChecked("swStatusBarAlert"));
        assertTrue(isChecked("swVibratorAlert"));
    }

    private void openFeedback() {
        signIn();
        host.click("llPersonalCenter");
        host.tap("意见反馈");
        assertEquals("意见反馈", ((TextView) host.find("txtTitle")).getText().toString());
    }

    @Test
    public void feedbackNeedsTitleAndContentThenReachesServerAndReturns() {
        openFeedback();
        // Earlier feedbacks are counted because the shared server keeps them across tests.
        int kept = server.feedbacks.size();

        host.type("etTitle", "水压偏低");
        host.click("llSubmit");
        // A title alone is refused with a prompt; returning to edit keeps the typed title for the
        // later submission.
        assertTrue(host.texts().contains(app.getString(R.string.feedback_prompt_input_title_content)));
        host.tap("返回编辑");

        host.type("etContent", "三号楼早高峰水压偏低");
        host.type("etContact", "13800000000");
        host.click("llSubmit");
        // After confirming, exactly one new record must arrive, carrying the typed title and
        // content.
        host.tap("确定");
        waitForText(app.getString(R.string.feedback_prompt_thank));
        JsonNode feedback = server.feedbacks.get(server.feedbacks.size() - 1);
        assertEquals(kept + 1, server.feedbacks.size());
        assertEquals("水压偏低", feedback.get("Title").asText());
        assertEquals("三号楼早高峰水压偏低", feedback.get("Content").asText());

        host.tap("返回");
        assertEquals("个人中心", ((TextView) host.find("txtTitle")).getText().toString());
    }

    @Test
    public void feedbackRefusedShowsFailurePrompt() {
        openFeedback();
        // The refused token makes submission fail, shown as the failure text followed by the
        // network message.
        app.setToken("0123456789abcdef");

        host.type("etTitle", "水压偏低");
        host.type("etContent", "三号楼水压偏低");
        host.click("llSubmit");
        host.tap("确定");

        waitForText(app.getString(R.string.submit_fail) + app.getString(R.string.network_not_work_or_service_not_response));
    }

    @Test
    public void myCenterUpToDateShowsVersionAndUpdateRowIsNotClickable() {
        signIn();
        host.click("llPersonalCenter");

        assertTrue(host.texts().contains("1.0"));
        assertTrue(host.texts().contains(app.getString(R.string.my_center_version_status_uptodate)));
        assertFalse(host.find("llUpdate").isClickable());
    }

    @Test
    public void myCenterOutOfDateUpdateRowChecksForUpdate() {
        withNewerServerVersion(() -> {
            // withNewerServerVersion makes the server offer code 2 against the app's 1, so the row
            // reads out of date and becomes clickable.
            app.getSharedPreferences("s", Context.MODE_PRIVATE).edit().putBoolean("IsUpgrade", false).commit();
            signIn();
            host.click("llPersonalCenter");

            assertTrue(host.texts().contains(app.getString(R.string.my_center_version_status_outofdate)));
            assertTrue(host.find("llUpdate").isClickable());
            host.click("llUpdate");
            waitForText("版本更新");
        });
    }

    @Test
    public void logoutClearsTokenAndOpensLogin() {
        signIn();
        host.click("llPersonalCenter");

        host.click("btnLogout");

        waitForScreen(LoginActivity_.class);
        assertEquals("", app.getToken());
    }

    @Test
    public void alarmIsNotifiedOnceAndOpensAlarmManagerShowingItsModule() throws Exception {
        signIn();
        // The first poll after sign-in posts the notification carrying ALARM.
        host.waitFor("notification", () -> !host.notifications().isEmpty());
        assertEquals(ALARM, shadowOf(host.notifications().get(0)).getContentText());

        host.openNotification();
        waitForScreen(AlarmManagerActivity_.class);
        WebView webView = (WebView) host.find("webView");
        assertEquals("http://app-server.example:3080/page/module/bkgl", shadowOf(webView).getLastLoadedUrl());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Moving past one 30-second poll brings the same alarm back, which the stored last message
        // suppresses, so no notification is posted again.
        host.settle(31000);
        assertTrue(host.notifications().isEmpty());

        host.back();
        waitForScreen(MainActivity_.class);
    }

    @Test
    public void alarmWithStatusBarSwitchOffPostsNoNotification() {
        prefs("as").edit().putString(app.getString(R.string.AlarmSetting_StatusBarAlert), "false").commit();
        signIn();

        // Waiting until ALARM is stored as the last message proves the poll handled it before
        // checking that nothing was posted.
        host.waitFor("alarm fetched", () -> ALARM.equals(prefs(app.FLAG_ALARM_MESSAGE).getString("Message", "")));

        assertTrue(host.notifications().isEmpty());
    }

    @Test
    public void uncaughtExceptionWritesCrashLogAndShowsCrashActivity() throws Exception {
        launchTo(LoginActivity_.class);

        Thread thread = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        });
        // The exception reaches the default handler that CrashHandler.init installed; join makes
        // sure it has run.
        thread.start();
        thread.join();

        waitForScreen(CrashActivity_.class);
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        // Exactly one log must exist, written by saveCrashInfo with its version line and the
        // exception's stack trace.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("version: 1.0"));
        assertTrue(log.contains("java.lang.IllegalStateException: 测试崩溃"));
    }
}
