// Stand-in for the Crosswalk web renderer's view, which is not served: a plain android.webkit.WebView
// with the few members the app calls.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads url, or content as a page under url when content is given. */
    public void load(String url, String content) {
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
        }
    }

    /** A page that finishes or fails loading reaches client.onPageLoadStopped. */
    public void setUIClient(final XWalkUIClient client) {
        setWebViewClient(new WebViewClient() {
            private boolean mFailed;

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                mFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    mFailed = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageLoadStopped(XWalkView.this, url,
                        mFailed ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
            }
        });
    }
}
