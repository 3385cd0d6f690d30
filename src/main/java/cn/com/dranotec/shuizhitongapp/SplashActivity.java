/*
 * Startup screen that decides, after a two-second delay, where the app goes next. It fires an
 * asynchronous request that stores the server version code in the application object, then, when a
 * network is available, runs the upgrade check unless the user chose to ignore upgrades earlier.
 * When no check runs, or the check is declined or fails, handleNoUpgrade starts the alarm service
 * and routes by the stored token: empty goes to login, otherwise the token is checked and renewed
 * in the background before opening the main screen. Starting an upgrade ends the process. Without
 * a network it goes straight to login.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Window;

import cn.com.dranotec.shuizhitongapp.common.UpdateManager;
import cn.com.dranotec.shuizhitongapp.common.Utility;
import cn.com.dranotec.shuizhitongapp.components.CustomToast;
import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.LoginUserInfo;
import cn.com.dranotec.shuizhitongapp.model.Entity.User;
import cn.com.dranotec.shuizhitongapp.model.IUserRestClient;
import cn.com.dranotec.shuizhitongapp.model.RestClientErrorHandler;
import cn.com.dranotec.shuizhitongapp.services.AlarmService_;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.rest.spring.annotations.RestService;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_splash)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class SplashActivity extends Activity implements RestClientErrorHandler.IRestClientError, UpdateManager.IOnUpgradeListener {

    @RestService
    IUserRestClient mUserRestClient;
    @Bean
    RestClientErrorHandler mRestErrorHandler;

    @App
    ApplicationExtension application;
    @AfterViews
    void handleTask() {


        // The 2000 ms delay keeps the splash layout on screen before any routing happens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The version request is not awaited; the routing below continues at once and the
                // result lands in the application object whenever the response arrives.
                getServerVersionCode();
                if (checkNetwork()) {
                    // IsUpgrade defaults to true, so the check runs until an ignore choice has
                    // been saved.
                    if (SplashActivity.this.getSharedPreferences(application.FLAG_SETTING, MODE_PRIVATE).getBoolean("IsUpgrade", true)){
                        UpdateManager updateManager = new UpdateManager(SplashActivity.this);
                        updateManager.setOnUpgradeListener(SplashActivity.this);
                        updateManager.checkUpdate();
                    } else {
                        handleNoUpgrade();
                    }

                } else {
                    // This path skips both the alarm service and the token check.
                    switchToLogin();
                    Utility.toastNetworkNotAvailable(getApplicationContext());
                }
            }
        }, 2000);


    }



    private boolean checkNetwork() {
        // Either a connected network or Wi-Fi merely being enabled counts as available.
        return Utility.isNetworkConnected(this) || Utility.isWifiEnable(this);
    }

    @AfterInject
    void afterInject(){

        mRestErrorHandler.setErrorHandler(this);
        mUserRestClient.setRestErrorHandler(mRestErrorHandler);
        mUserRestClient.setRootUrl("http://ewater.example:3080");
    }

    // Two requests: getUserInfo checks that the stored token is still accepted, then
    // getNewUserInfo fetches a fresh token, which is saved before opening the main screen. A null
    // reply or success=false at either step ends at login; the early return stops login from also
    // being opened after a success.
    @Background
    void handleTokenIsExpired(String token) {
        BaseEntity<User> baseEntity = mUserRestClient.getUserInfo(token);
        if (baseEntity != null && baseEntity.success){

            LoginUserInfo loginUserInfo = mUserRestClient.getNewUserInfo(token);
            if (loginUserInfo != null && loginUserInfo.success) {

                application.setToken(loginUserInfo.data.token);
                switchToMain();
                return;
            } else {

                CustomToast.DefaultToast(this, "\u8ba4\u8bc1\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55\u3002");
            }
        }
        switchToLogin();
    }
    private void startAlarmService() {

        Intent alarmServiceIntent = new Intent(this, AlarmService_.class);
        // The service is started with the ".START" action on every path through handleNoUpgrade.
        alarmServiceIntent.setAction(".START");
        startService(alarmServiceIntent);
    }

    // Posted to the UI thread because handleTokenIsExpired calls it from a background thread.
    @UiThread
    void switchToLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity_.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }

    @UiThread
    void switchToMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity_.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onRestClientExceptionThrown(String errorMsg) {
        if (errorMsg != null && !errorMsg.equals("")) {
            handleRestClientException();
        }
    }

    @UiThread
    void handleRestClientException() {
        Utility.toastNetworkNotAvailable(this);
    }

    @Override
    public void onStartUpdate() {
        // Once an upgrade starts the process is killed, so the splash never goes on to routing.
        exitApp();
    }

    private void exitApp(){
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }



    @Override
    public void onUpdateError() {
        handleNoUpgrade();
    }

    // Unlike MyCenterFragment, any cancel type continues into normal startup routing.
    @Override
    public void onUpdateCancel(int type) {
        // Remember that the user chose to ignore this upgrade
        if (type == UpdateManager.FLAG_IGNORE) {
            SharedPreferences sp = getSharedPreferences(application.FLAG_SETTING, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putBoolean("IsUpgrade", false);
            editor.apply();
        }

        handleNoUpgrade();
    }

    private void handleNoUpgrade(){
        startAlarmService();

        String token = application.getToken();
        // An empty token is what logout in MyCenterFragment leaves behind.
        if (token.equals("")) {
            switchToLogin();
        } else {
            handleTokenIsExpired(token);
        }
    }

    // One static client serves every SplashActivity instance.
    private static AsyncHttpClient client = new AsyncHttpClient();
    private void getServerVersionCode() {
        String versionUrl = "http://ewater.example:3080/data/version";

        client.get(versionUrl, null, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // For a reply like {"success":true,"data":{"code":"12"}} the stored code
                    // becomes 12. With success false the stored code is left unchanged; a missing
                    // key or a non-numeric code is caught and only printed.
                    boolean success = response.getBoolean("success");
                    int serverVersionCode;
                    if (success){
                        JSONObject data = response.getJSONObject("data");
                        String code = data.getString("code");
                        serverVersionCode = Integer.parseInt(code);
                        application.setServerVersionCode(serverVersionCode);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            // Failure is ignored, so the stored code keeps its previous value and MyCenterFragment
            // shows "up to date" while it is 0.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }
}
