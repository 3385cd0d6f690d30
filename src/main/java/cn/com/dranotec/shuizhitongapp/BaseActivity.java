/*
 * Base activity that requires a login and takes over the back and menu keys. onCreate first checks
 * the stored token; if there is none, it opens LoginActivity_ and finishes. It then inflates the
 * layout whose resource id is read as a string from the saved state. Back goes to the device home
 * screen unless the custom popup is open, in which case it closes the popup. Menu toggles that
 * popup over a cover layer.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import java.util.Properties;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.WindowFeature;

/**
 *定义应用程序唯一直系父类，并在该父类在维护主页<home>菜单<menu>返回<back>按钮监听;
 */
@EActivity
@WindowFeature(Window.FEATURE_NO_TITLE)
public class BaseActivity extends Activity {
	
	private static final String TAG = "BaseActivity";
	private Properties props;
	private View coverLayer;
    private boolean mIsLogin;
	
	@App
	public ApplicationExtension application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//判断是否已登录
		validateIsLogin();
		
		super.onCreate(savedInstanceState);
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
			}
			
		};
		// 从保存的参数中读取子布局资源ID
		String childLayout = savedInstanceState.getString(getResources().getString(R.string.childLayout));
		// 获取LayoutInflater对象
		LayoutInflater inflater = LayoutInflater.from(this);
			// 解析子容器布局文件,启动相应的资源
		View viewChild = inflater.inflate(Integer.valueOf(childLayout), null);
		setContentView(viewChild);
	}
	void validateIsLogin() {
		Log.i(TAG, "validateIsLogin: 验证是否登录");
		String token = application.getToken();
		// Null and empty both count as logged out, matching the "" that getToken returns when
		// nothing is stored.
		boolean notLoggedIn = ((token == null)||(token.equals("")));
		if (notLoggedIn) {
			//登录页面
			Intent intent = new Intent(this, LoginActivity_.class);
			startActivity(intent);
			this.finish();
		} else {
			mIsLogin = true;
		}
	}
	
	public boolean isLogin() {
		return mIsLogin;
	}
	
	private PopupWindow popup;

	public Handler mHandler;
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back and menu are consumed here by returning true; only other keys reach the default
		// handling.
		boolean ret = true;
        switch (keyCode){
			case KeyEvent.KEYCODE_BACK:{
				if (popup != null && popup.isShowing()) {
					hideCustomMenu();
				} else {
					Home();
				}
				break;
			}
			case KeyEvent.KEYCODE_MENU:{
				if(popup != null && popup.isShowing()){
					hideCustomMenu();
				}else{
					showCustomMenu();
				}
				break;
			}
			default:{
				ret = super.onKeyDown(keyCode, event);
				break;
			}
        }
		return ret;
	}
	
	/**
	 * 返回移动终端主页面
	 */
	private void Home(){
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
	}
	
	/**
	*重写菜单menu<软按钮>
	*/
	private void showCustomMenu(){
	    // Does nothing while popup is null. Otherwise it shows the cover layer and anchors the
	    // popup at the bottom of the cover's parent, and a tap on the cover dismisses both.
	    if(popup != null){
	    	coverLayer = findViewById(R.id.coverlayer);
	    	coverLayer.setOnClickListener(new View.OnClickListener(){
	    		@Override
				public void onClick(View v) {
					if(popup.isShowing()){
						popup.dismiss();
						coverLayer.setVisibility(View.GONE);
					}
				}
	    	});
	    	coverLayer.setVisibility(View.VISIBLE);
			popup.showAtLocation((View)coverLayer.getParent(), Gravity.BOTTOM,0, 0);
	    }
	}
	
	private void hideCustomMenu(){
		// Reached only after popup.isShowing() was checked, by which point showCustomMenu has
		// already set coverLayer.
		popup.dismiss();
		coverLayer.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Adding an item lets the system open the menu. onMenuOpened then shows the custom popup
		// and returns false so the system menu itself is not shown.
		menu.add("menu");
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showCustomMenu();
		return false;
	}
}
