/*
 * Shows the "my center" page: the installed version name, whether it matches the server's version
 * code, and entries for checking for an upgrade, opening feedback and logging out.
 * AndroidAnnotations injects the views, the application object and the REST client, and
 * afterInject wires the error handler before any request is made. The server version code is read
 * from the application object, where SplashActivity stores it after its version request. Logout
 * sends the REST call on a background thread, then returns to the UI thread to clear the stored
 * token and replace the hosting activity with the login screen.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranotec.shuizhitongapp.common.UpdateManager;
import cn.com.dranotec.shuizhitongapp.common.Utility;
import cn.com.dranotec.shuizhitongapp.model.IUserRestClient;
import cn.com.dranotec.shuizhitongapp.model.RestClientErrorHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.fragment_my_center)
public class MyCenterFragment extends MainBaseFragment implements RestClientErrorHandler.IRestClientError, UpdateManager.IOnUpgradeListener {
    private static final String TAG = "MyCenterFragment";

    @ViewById
    LinearLayout llUpdate;

    @ViewById
    Button btnLogout;

    @App
    ApplicationExtension application;

    @ViewById
    TextView tvVersion;
    @ViewById
    TextView tvVersionStatus;


    @RestService
    IUserRestClient mUserRestClient;
    @Bean
    RestClientErrorHandler mRestErrorHandler;

    /**
     * Cached in onCreate so that later callbacks, including those posted to the UI thread, use the
     * same hosting activity.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initPage() {

        Log.i(TAG, "initPage: ");

        setVersionStatus();

        tvVersion.setText(Utility.getVersionName(getActivity()));

    }

    /**
     * Zero on either side means the code is unknown, for example when the server version request
     * has failed or not yet answered. Local 5 and server 0 shows "up to date"; local 5 and server
     * 6 shows "out of date". Because the test is != rather than <, a local code above the server's
     * also counts as out of date.
     */
    void setVersionStatus() {
        int localVersion = Utility.getLocalVersionCode(mActivity);
        int serverVersion = application.getServerVersionCode();
        Log.i(TAG, "setVersionStatus: " + localVersion + ":" + serverVersion);
        if (localVersion != 0 && serverVersion != 0 && localVersion != serverVersion){
            tvVersionStatus.setText(R.string.my_center_version_status_outofdate);
            setUpdateClickable(true);
        } else {
            tvVersionStatus.setText(R.string.my_center_version_status_uptodate);
            setUpdateClickable(false);
        }

    }

    /**
     * Only the row's clickable flag changes; the row stays visible either way.
     */
    void setUpdateClickable(boolean isClickable) {
        llUpdate.setClickable(isClickable);
    }

    /**
     * Runs after injection and before the views exist, so REST failures from every later call,
     * logout included, are routed to onRestClientExceptionThrown.
     */
    @AfterInject
    void afterInject() {
        mRestErrorHandler.setErrorHandler(this);
        mUserRestClient.setRestErrorHandler(mRestErrorHandler);
        mUserRestClient.setRootUrl("http://ewater.example:3080");
    }


    @Click(R.id.llUpdate)
    void handleCheckUpdate() {

        // A new UpdateManager is made per tap with this fragment as listener; onStartUpdate and
        // onUpdateError do nothing here, so only an ignore choice has an effect.
        UpdateManager updateManager = new UpdateManager(mActivity);
        updateManager.setOnUpgradeListener(this);
        updateManager.checkUpdate();
    }

    @Click(R.id.llFeedback)
    void handleFeedbackClicked() {
        // Hides this fragment instead of replacing it, so its views stay as they are; the back
        // stack entry lets Back remove the feedback page and show this one again.
        getFragmentManager().beginTransaction()
                .hide(this)
                .add(R.id.content_frame, new FeedbackFragment_())
                .addToBackStack(null)
                .commit();
    }

    @Click(R.id.btnLogout)
    void handleLogoutClicked() {
        logout();
    }

    /**
     * Runs off the UI thread because the REST call blocks; afterLogout is called once the request
     * returns, since the client reports failures through the error handler.
     */
    @Background
    void logout() {
        mUserRestClient.logout();

        afterLogout();
    }

    @UiThread
    void afterLogout() {

        // An empty token is what SplashActivity treats as "not logged in", so the next launch goes
        // straight to login.
        application.setToken("");

        switchToLogin();
    }

    void switchToLogin() {
        Intent intent = new Intent();
        intent.setClass(mActivity, LoginActivity_.class);
        startActivity(intent);
        // Finishing the host activity keeps Back on the login screen from returning here.
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onRestClientExceptionThrown(String errorMsg) {
        // Null or empty messages are ignored; the toast is posted to the UI thread because this
        // callback can arrive from the background logout call.
        if (errorMsg != null && !errorMsg.equals("")) {
            handleRestClientException();
        }
    }

    @UiThread
    void handleRestClientException() {
        Utility.toastNetworkNotAvailable(mActivity);
    }

    @Override
    public void onStartUpdate() {

    }

    @Override
    public void onUpdateError() {

    }

    @Override
    public void onUpdateCancel(int type) {

        // Remember that the user chose to ignore this upgrade
        if (type == UpdateManager.FLAG_IGNORE) {
            // IsUpgrade=false makes SplashActivity skip its startup upgrade check; other cancel
            // types leave the flag unchanged.
            SharedPreferences sp = mActivity.getSharedPreferences(application.FLAG_SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putBoolean("IsUpgrade", false);
            editor.apply();
        }
    }
}
