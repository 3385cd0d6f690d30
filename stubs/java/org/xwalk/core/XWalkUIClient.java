// Stand-in for the Crosswalk web renderer's UI client, which is not served: XWalkView calls
// onPageLoadStopped when a page has finished or failed loading.
package org.xwalk.core;

public class XWalkUIClient {

    public enum LoadStatus {
        FINISHED, FAILED, CANCELLED
    }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }
}
