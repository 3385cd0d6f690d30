/*
 * Shows one flowchart as a web page in a Crosswalk view, chosen by the "Code" and "Name" intent
 * extras. Crosswalk initialization starts asynchronously in onCreate, while the views set the
 * title and show a loading dialog. When initialization completes, loadWeb sets a token cookie and
 * loads the graph URL followed by the code. The dialog closes when the page finishes loading, and
 * cancelling the dialog or pressing back finishes the activity.
 */
package cn.com.dranotec.shuizhitongapp.bp;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranotec.shuizhitongapp.ApplicationExtension;
import cn.com.dranotec.shuizhitongapp.R;
import cn.com.dranotec.shuizhitongapp.components.CustomLoadingDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * 拓扑图显示
 */

@EActivity(R.layout.activity_flowchart_show)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class FlowchartShowActivity extends Activity implements XWalkInitializer.XWalkInitListener {

    final private static String TAG = "FlowchartShowActivity";

    @App
    ApplicationExtension applicationExtension;


    @ViewById
    TextView txtTitle;
    @ViewById
    LinearLayout llBack;

    @ViewById
    XWalkView xWalkViewFlowchart;

    CustomLoadingDialog m_pDialog;

    XWalkInitializer mXWalkInitializer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle bundle = new Bundle();
        // The bundle passed to super.onCreate is a new one that holds this layout's id as a string
        // under the childLayout key; savedInstanceState is not passed on.
        bundle.putString(getString(R.string.childLayout), String.valueOf(R.layout.activity_flowchart_show));
        mXWalkInitializer = new XWalkInitializer(this, this);
        // Initialization finishes later through onXWalkInitCompleted, which is where the page load
        // starts.
        mXWalkInitializer.initAsync();
        super.onCreate(bundle);
    }

    @AfterViews
    void initPage() {
        //显示返回按钮
        llBack.setVisibility(View.VISIBLE);

        String lStrTitle = getIntent().getStringExtra("Name");
        txtTitle.setText(lStrTitle);

        m_pDialog = new CustomLoadingDialog(this, R.style.ShadowDialog, applicationExtension.getString(R.string.be_loading));
        m_pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //获取取消
                finish();
            }
        });
        // Stays up until the page reports FINISHED or the user cancels it, which finishes the
        // activity.
        m_pDialog.show();
    }

    @UiThread
    void loadWeb() {
        XWalkCookieManager mCookieManager = new XWalkCookieManager();
        mCookieManager.setAcceptCookie(true);
        mCookieManager.setAcceptFileSchemeCookies(true);
        //每次都清除以前的Cookie
        mCookieManager.removeAllCookie();
        // All earlier cookies were just cleared, so only the current token is sent, and the cookie
        // is scoped to the application root URL.
        String lStrRootUrl = getRootUrl();
        String lStrToken = getToken();
        // Builds "key=token" from the cookie_token_key string and the application token, e.g. key
        // k and token t give "k=t".
        mCookieManager.setCookie(lStrRootUrl, String.format("%s=%s", applicationExtension.getString(R.string.cookie_token_key), lStrToken));

        String lStrCode = getIntent().getStringExtra("Code");

        xWalkViewFlowchart.setUIClient(new MyUIClient(xWalkViewFlowchart));
        xWalkViewFlowchart.load(String.format("%s%s", getGraphUrl(), lStrCode), null);
    }


    @Click({R.id.llBack, R.id.imgBtnBack})
    void handleBackClicked() {
        // Sends a synthetic back key-down, which onKeyDown turns into finish().
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false; every other key goes to the default
        // handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    class MyUIClient extends XWalkUIClient {
        public MyUIClient(XWalkView view) {
            super(view);

        }

        @Override
        public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {

            // Only a FINISHED load dismisses the dialog; any other status leaves it showing.
            if (status == LoadStatus.FINISHED) {
                //加载完毕
                handlePageLoadComplete(view);
            }
            super.onPageLoadStopped(view, url, status);
        }

    }

    @UiThread
    void handlePageLoadComplete(XWalkView view) {
        if (m_pDialog != null && m_pDialog.isShowing())
            m_pDialog.dismiss();
    }


    String getToken() {
        return applicationExtension.getToken();
    }

    String getRootUrl() {
        return applicationExtension.getRootUrl();
    }

    String getGraphUrl() {
        return applicationExtension.getGraphUrl();
    }

    @Override
    public void onXWalkInitStarted() {

    }

    @Override
    public void onXWalkInitCancelled() {

    }

    @Override
    public void onXWalkInitFailed() {

        // After a failed initialization no page is loaded; the failure is only logged.
        Log.i(TAG, "onXWalkInitFailed: XWalk 初始化失败");
    }

    @Override
    public void onXWalkInitCompleted() {
        Log.i(TAG, "onXWalkInitCompleted: XWalk 初始化完成");
        //初始化完成，加载地址
        loadWeb();
    }
}
