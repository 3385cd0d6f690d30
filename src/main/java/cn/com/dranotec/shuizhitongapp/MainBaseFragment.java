/*
 * Hides the activity's back button while a fragment built on this class is on screen and shows it
 * again once the fragment is hidden or stopped.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class MainBaseFragment extends Fragment {
    private final static String TAG = "MainBaseFragment";
    private LinearLayout llBack;

    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = getActivity();
        // The button is part of the activity layout, so it is looked up through the activity
        // rather than this fragment's views.
        llBack = (LinearLayout) mActivity.findViewById(R.id.llBack);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (isVisible()) {
            llBack.setVisibility(View.INVISIBLE);
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        llBack.setVisibility(View.VISIBLE);
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            llBack.setVisibility(View.VISIBLE);
        } else {
            llBack.setVisibility(View.INVISIBLE);
        }
    }
}
