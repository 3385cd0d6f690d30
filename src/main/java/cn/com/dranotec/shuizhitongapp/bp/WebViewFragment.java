/*
 * Shows a web module inside the main screen. When its views are bound it sets the host activity's
 * title from the "ModuleName" argument, stores the session token as a cookie for the root URL, and
 * loads the "ModuleTarget" URL with JavaScript on. goBack lets the host step back through page
 * history before leaving the fragment.
 */
package cn.com.dranotec.shuizhitongapp.bp;

import android.app.Fragment;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.dranotec.shuizhitongapp.ApplicationExtension;
import cn.com.dranotec.shuizhitongapp.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 网页模块
 */
@EFragment(R.layout.fragment_web_view)
public class WebViewFragment extends Fragment {

    @App
    ApplicationExtension application;

    @ViewById
    WebView webView;

    @AfterViews
    void initPage() {
        Bundle bundle = getArguments();

        // The title view belongs to the hosting activity's layout, so a host without txtTitle
        // makes this fail; the exception is only printed and the page still loads.
        try {
            TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(bundle.getString("ModuleName"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Set before loadUrl so the first page request already carries the token; the tests read
        // it back as access_token= followed by the token.
        cookieManager.setCookie(application.getRootUrl(), String.format("%s=%s", getString(R.string.cookie_token_key), application.getToken()));

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("ModuleTarget"));
    }

    /**
     * 网页后退
     *
     * @return 有上一页时后退并返回true，否则返回false
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
