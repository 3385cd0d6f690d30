/*
 * Hosts the alarm management module. onCreate hands its child layout id to BaseActivity in a
 * Bundle. After the views are bound, initPage looks up the module with code "bkgl" in the
 * application's module list and loads that module's target URL in a WebViewFragment. Back, whether
 * from the key or the toolbar back views, opens MainActivity and finishes this activity instead of
 * popping fragments.
 */
package cn.com.dranotec.shuizhitongapp.bp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.dranotec.shuizhitongapp.BaseActivity;
import cn.com.dranotec.shuizhitongapp.MainActivity_;
import cn.com.dranotec.shuizhitongapp.R;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AlarmManagerActivity extends BaseActivity {

    @ViewById
    LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = new Bundle();
        // The layout id travels as a string under a key taken from resources, and super.onCreate
        // receives this bundle rather than savedInstanceState.
        args.putString(getString(R.string.childLayout),
                String.valueOf(R.layout.activity_alarm_manager));
        super.onCreate(args);
    }

    @AfterViews
    void initPage() {
        llBack.setVisibility(View.VISIBLE);

        final String searchCode = "bkgl";

        List<HashMap<String, Object>> lstImageItem = application.getModuleList();
        // The first matching entry wins and the method returns; with no match nothing is added and
        // the content frame stays empty.
        for (int i = 0; i < lstImageItem.size(); i ++ ) {
            HashMap<String, Object> module = lstImageItem.get(i);
            if (searchCode.equals(module.get("code").toString())) {
                String moduleType = module.get("type").toString();
                String moduleTargetUrl = module.get("target").toString();
                openFragment(moduleType, moduleTargetUrl);
                return;
            }
        }
    }

    void openFragment(String moduleType, String moduleTargetUrl) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        Fragment fragment = new WebViewFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("ModuleTarget", moduleTargetUrl);
        fragment.setArguments(bundle);

        // The tag is the module type in upper case, so a fragment lookup by tag must use the
        // upper-cased type.
        fragmentTransaction.add(R.id.content_frame, fragment, moduleType.toUpperCase());
        fragmentTransaction.commit();
    }

    @Click({R.id.ll_action_back, R.id.tv_action_back})
    void handleBackClicked(){
        // Only an ACTION_DOWN event is sent, which reaches onKeyDown and so goes through the same
        // switch to the main screen.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            switchToMain();
            // The activity is already finishing here, so returning false does not leave it open.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    void switchToMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity_.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

}
