// Stand-in for the Crosswalk web renderer's cookie store, which is not served: it hands on to
// android.webkit.CookieManager, the store that XWalkView's WebView reads.
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {

    private final CookieManager mCookieManager = CookieManager.getInstance();

    public void setAcceptCookie(boolean accept) {
        mCookieManager.setAcceptCookie(accept);
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
        CookieManager.setAcceptFileSchemeCookies(accept);
    }

    public void removeAllCookie() {
        mCookieManager.removeAllCookies(null);
    }

    public void setCookie(String url, String value) {
        mCookieManager.setCookie(url, value);
    }
}
