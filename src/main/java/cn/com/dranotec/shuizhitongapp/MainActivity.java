/*
 * Hosts the main screen: a bottom bar with three tabs, each putting one of three fragments into
 * the content frame, plus a title bar whose text follows the selected tab. Once views are bound
 * and the user is logged in, initPage creates the tab fragments and setMainPageMenu shows the
 * first one; setMainPageMenu needs fm and frgMainPage from initPage, so initPage must run first.
 * Every tab click goes through resetMenu, a title update and switchContent, which share currFrg
 * and fm. On restart the stored token is checked off the UI thread and either refreshed or
 * replaced by a jump to login. The back key steps back inside a web page fragment, pops the back
 * stack, or needs two presses within three seconds on a tab to leave.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranotec.shuizhitongapp.bp.AlarmSettingFragment_;
import cn.com.dranotec.shuizhitongapp.bp.WebViewFragment;
import cn.com.dranotec.shuizhitongapp.common.Utility;
import cn.com.dranotec.shuizhitongapp.components.CustomToast;
import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.LoginUserInfo;
import cn.com.dranotec.shuizhitongapp.model.Entity.User;
import cn.com.dranotec.shuizhitongapp.model.IUserRestClient;
import cn.com.dranotec.shuizhitongapp.model.RestClientErrorHandler;
import cn.com.dranotec.shuizhitongapp.services.StartServiceReceiver;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

/**
 * 应用程序主界面
 */
@EActivity
public class MainActivity extends BaseActivity implements RestClientErrorHandler.IRestClientError {
    private static final String TAG = "MainActivity";

    @ViewById
    TextView tvMainPageText, tvSettingText, tvPersonalCenterText; // 主页按钮文本
    @ViewById
    ImageView ivMainPageIcon, ivSettingIcon, ivPersonalCenterIcon;  // 主页按钮图标
    @ViewById
    LinearLayout llMainPage, llSetting, llPersonalCenter;   // 主页按钮布局
    @ViewById
    TextView txtTitle;
    /**
     * 扩展基础片段组件
     */
    Fragment frgMainPage, frgSettings, frgUserCenter;
    /**
     * The tab fragment last passed to switchContent; null until the first tab is chosen, which
     * makes that first call add instead of show.
     */
    Fragment currFrg;

    /**
     * String resource id of the current tab title; it starts at 0, so the first tab selection
     * always sets the title.
     */
    private int mCurTabText;    // 当前页标题
    /**
     * Time in ms of the last hinted back press on a tab; starting at 0 means the first press is
     * always more than 3000 ms later and only shows the hint.
     */
    private long exitTime = 0;  //记录第一次点击时间
    FragmentManager fm;
    private StartServiceReceiver mStartAlarmServiceReceiver;   // 注册开启报警服务广播
    /**
     * Tag given to every tab fragment, so the back stack listener and onKeyDown can tell tab
     * fragments from fragments opened out of a tab.
     */
    private final String MENU_FRAGMENT_TAG = "menu";

    @RestService
    IUserRestClient mUserRestClient;
    @Bean
    RestClientErrorHandler mRestErrorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives a new Bundle that carries the activity_main layout id, as a
        // string under the childLayout key, in place of the saved state.
        Bundle bundle = new Bundle();
        bundle.putString(getResources().getString(R.string.childLayout), String.valueOf(R.layout.activity_main));
        super.onCreate(bundle);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        registerAlarmReceiver();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart:");
        String token = application.getToken();
        // An empty token means there is no session, so go straight to login; otherwise the token
        // is validated off the UI thread.
        if (token.equals("")) {
            switchToLogin();
        } else {
            handleTokenIsExpired(token);
        }

        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mStartAlarmServiceReceiver);
        super.onDestroy();
    }

    /**
     * Runs on a background thread: getUserInfo first checks the token, and only if that succeeds
     * does getNewUserInfo fetch a replacement, which is stored in the application. A null reply or
     * a false success flag from either call ends in switchToLogin, which hops back to the UI
     * thread; a failed second call also shows a toast first.
     */
    @Background
    void handleTokenIsExpired(String token) {
        // 验证用户信息: 判断token是否过期
        BaseEntity<User> entity = mUserRestClient.getUserInfo(token);
        if (entity != null && entity.success) {
            // token有效，取新的token
            LoginUserInfo userInfo = mUserRestClient.getNewUserInfo(token);
            if (userInfo != null && userInfo.success) {
                application.setToken(userInfo.data.token);
                // Returning here is the only path that keeps the user on this screen.
                return;
            } else {
                CustomToast.DefaultToast(this, "认证用户信息失败，请尝试重新登录。");
            }
        }

        switchToLogin();
    }

    /**
     * Runs on the UI thread, so the background token check can call it; finish removes this
     * activity so Back from the login screen does not return here.
     */
    @UiThread
    void switchToLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity_.class);
        startActivity(intent);
        finish();
        // Called right after startActivity and finish so the slide animation applies to this
        // switch.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Listens for screen on, screen off and user present broadcasts; screen on and off are only
     * delivered to receivers registered in code, not to ones declared in the manifest.
     */
    private void registerAlarmReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mStartAlarmServiceReceiver = new StartServiceReceiver();
        registerReceiver(mStartAlarmServiceReceiver, filter);
    }

    @AfterViews
    void initPage() {
        Log.i(TAG, "initPage: ");
        // When not logged in, fm and the tab fragments stay null; setMainPageMenu has the same
        // isLogin check, so it does not touch them.
        if (isLogin()) {
            fm = getFragmentManager();
            // Whenever the back stack changes and the fragment now in the content frame is a tab
            // fragment, the current tab's title is written back, e.g. after a fragment opened from
            // the main page is popped.
            fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    Fragment fr = fm.findFragmentById(R.id.content_frame);
                    String tag = fr.getTag();
                    if (tag != null && tag.equals(MENU_FRAGMENT_TAG)) {
                        setTextTitle(mCurTabText);
                    }
                }
            });

            // Created once and reused for the life of the activity; switchContent shows them again
            // when already added instead of adding another copy.
            frgMainPage = new MainPageFragment_();
            frgSettings = new AlarmSettingFragment_();
            frgUserCenter = new MyCenterFragment_();
        }
    }

    /**
     * Runs after injection and before views: this activity becomes the receiver of REST errors,
     * and the client gets its server root before any call is made.
     */
    @AfterInject
    void afterInject() {
        mRestErrorHandler.setErrorHandler(this);
        mUserRestClient.setRestErrorHandler(mRestErrorHandler);
        mUserRestClient.setRootUrl("http://app-server.example:3080");
    }

    /**
     * Selects the settings tab: clear all highlights, highlight this tab, change the title only
     * when the tab changes, hide the bottom line, then swap the content in one committed
     * transaction.
     */
    @Click(R.id.llSetting)
    void setInteractingMenu() {
        resetMenu();
        ivSettingIcon.setImageResource(R.drawable.interacting_selected);
        tvSettingText.setTextColor(getResources().getColor(R.color.nav_menu_text_selected));
        if (mCurTabText != R.string.nav_interacting) {
            mCurTabText = R.string.nav_interacting;
            setTextTitle(mCurTabText);
        }

        findViewById(R.id.viewBottomLine).setVisibility(View.GONE);

        FragmentTransaction transaction = fm.beginTransaction();
        switchContent(transaction, currFrg, frgSettings, MENU_FRAGMENT_TAG);
        transaction.commit();
    }

    @Click(R.id.llMainPage)
    @AfterViews
    void setMainPageMenu() {
        Log.i(TAG, "setMainPageMenu: ");
        if (isLogin()) {
            resetMenu();
            ivMainPageIcon.setImageResource(R.drawable.main_selected);
            tvMainPageText.setTextColor(getResources().getColor(R.color.nav_menu_text_selected));

            if (mCurTabText != R.string.main_title_text) {
                mCurTabText = R.string.main_title_text;
                setTextTitle(mCurTabText);
            }

            findViewById(R.id.viewBottomLine).setVisibility(View.GONE);

            FragmentTransaction transaction = fm.beginTransaction();
            switchContent(transaction, currFrg, frgMainPage, MENU_FRAGMENT_TAG);
            transaction.commit();
        }
    }

    /**
     * Same steps as the other tab handlers, for the personal center tab and frgUserCenter.
     */
    @Click(R.id.llPersonalCenter)
    void setMyCenterMenu() {
        resetMenu();
        ivPersonalCenterIcon.setImageResource(R.drawable.my_center_selected);
        tvPersonalCenterText.setTextColor(getResources().getColor(R.color.nav_menu_text_selected));
        if (mCurTabText != R.string.nav_my_center) {
            mCurTabText = R.string.nav_my_center;
            setTextTitle(mCurTabText);
        }
        findViewById(R.id.viewBottomLine).setVisibility(View.GONE);

        FragmentTransaction transaction = fm.beginTransaction();
        switchContent(transaction, currFrg, frgUserCenter, MENU_FRAGMENT_TAG);
        transaction.commit();
    }

    /**
     * 恢复导航菜单颜色
     */
    private void resetMenu() {
        ivSettingIcon.setImageResource(R.drawable.interacting_unselected);
        ivMainPageIcon.setImageResource(R.drawable.main_unselected);
        ivPersonalCenterIcon.setImageResource(R.drawable.my_center_unselected);

        tvSettingText.setTextColor(getResources().getColor(R.color.textBlack));
        tvMainPageText.setTextColor(getResources().getColor(R.color.textBlack));
        tvPersonalCenterText.setTextColor(getResources().getColor(R.color.textBlack));
    }

    /**
     * The first time any tab is chosen the target is simply added to the content frame; later
     * calls hide every visible tab fragment, remove any other fragment left in the frame, and then
     * show or add the target. Each call sets currFrg and records a back stack entry; the caller
     * commits.
     */
    public void switchContent(FragmentTransaction transaction, Fragment from, Fragment to, String tag) {
        //尚无当前fragment，直接添加
        if (from == null) {
            transaction.add(R.id.content_frame, to, tag);
            transaction.addToBackStack(null);
            currFrg = to;
        } else {
            currFrg = to;
            hideAllFragments(transaction);
            // findFragmentById returns the fragment most recently added to the frame, such as a
            // web page opened from the main page; anything that is not one of the three listed
            // types is removed so it does not stay under the new tab.
            Fragment menuItem = fm.findFragmentById(R.id.content_frame);
            if (!(menuItem instanceof MainPageFragment) && !(menuItem instanceof InteractingFragment) && !(menuItem instanceof MyCenterFragment)) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).remove(menuItem);
            }

            //已添加就show，否则add
            if (to.isAdded()) {
                transaction.show(to);
            } else {
                transaction.add(R.id.content_frame, to, tag);
            }
            transaction.addToBackStack(null);
        }
    }

    /**
     * 隐藏所有已显示的菜单片段
     *
     * @param transaction 当前事务
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only fragments that are both added and visible get a hide operation, so fragments never
        // shown are left out of the transaction.
        if (frgMainPage.isAdded() && frgMainPage.isVisible()) {
            transaction.hide(frgMainPage);
        }

        if (frgSettings.isAdded() && frgSettings.isVisible()) {
            transaction.hide(frgSettings);
        }

        if (frgUserCenter.isAdded() && frgUserCenter.isVisible()) {
            transaction.hide(frgUserCenter);
        }
    }

    void setTextTitle(int resId) {
        txtTitle.setText(resId);
    }

    @Click({R.id.btnBack, R.id.llBack})
    void handleBackClicked() {
        Log.i(TAG, "handleBackClicked: ");
        // The keyboard is closed first, then a synthetic back key press runs through
        // dispatchKeyEvent into onKeyDown, so the on-screen back button follows the same rules as
        // the hardware key.
        hideSoftKeyboard();
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    void hideSoftKeyboard() {
        // 隐藏软键盘
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //系统key事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by whatever sits in the content frame: a web page fragment steps back in
        // its own history, and when it cannot, it is removed and the main page is shown again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fr = fm.findFragmentById(R.id.content_frame);

            if (fr instanceof WebViewFragment) {
                WebViewFragment webViewFragment = (WebViewFragment) fr;
                boolean success = webViewFragment.goBack();
                if (!success) {
                    fm.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .remove(webViewFragment)
                            .show(frgMainPage)
                            .commit();
                }
                // This branch and the other false returns below skip super.onKeyDown, the call the
                // exit branch uses to let the default back action run.
                return false;
            }

            String tag = fr.getTag();
            if (tag != null && tag.equals(MENU_FRAGMENT_TAG)) {
                // Two-press exit: a press more than 3000 ms after the recorded one shows a hint
                // and records the time; with presses at 10000 and 12000 ms the second leaves,
                // while 10000 and 14000 ms only show the hint again.
                if (System.currentTimeMillis() - exitTime > 3000) {
                    CustomToast.DefaultToast(this, getString(R.string.toast_exit_press_again));
                    exitTime = System.currentTimeMillis();
                    return false;
                } else {
                    CustomToast.cancelToast();
                    return super.onKeyDown(keyCode, event);
                }
            } else if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only a non-empty error message triggers the network toast, and the toast goes through the UI
     * thread because the REST calls run in the background.
     */
    @Override
    public void onRestClientExceptionThrown(String errMsg) {
        if(errMsg != null && !errMsg.equals("")) {
            handleRestClientException();
        }
    }

    @UiThread
    void handleRestClientException () {
        Utility.toastNetworkNotAvailable(this);
    }
}
