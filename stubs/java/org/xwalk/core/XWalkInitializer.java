// Stand-in for the Crosswalk web renderer's initializer, which is not served: android.webkit needs
// no runtime download, so initAsync reports start and completion on the main thread.
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {

    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    private final XWalkInitListener mListener;

    public XWalkInitializer(XWalkInitListener listener, Context context) {
        mListener = listener;
    }

    public boolean initAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onXWalkInitStarted();
                mListener.onXWalkInitCompleted();
            }
        });
        return true;
    }
}
