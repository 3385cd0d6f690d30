/*
 * Screen shown after a crash, with one close button that ends the whole process with exit status 1
 * instead of just finishing this activity.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_crash)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class CrashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Click(R.id.btnClose)
	void handleCloseClicked() {
	    System.exit(1);
	}
}
