/*
 * Login screen. It checks connectivity and that both fields are filled, shows a loading dialog,
 * then posts the credentials on a background thread. Back on the UI thread, success stores the
 * returned token in ApplicationExtension, opens MainActivity_ and finishes. A failed login shows
 * the server message. A null result or a REST client exception closes the dialog and shows a
 * network-unavailable toast.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dranotec.shuizhitongapp.common.Utility;
import cn.com.dranotec.shuizhitongapp.components.CustomLoadingDialog;
import cn.com.dranotec.shuizhitongapp.components.CustomToast;
import cn.com.dranotec.shuizhitongapp.model.Entity.LoginUserInfo;
import cn.com.dranotec.shuizhitongapp.model.Entity.User;
import cn.com.dranotec.shuizhitongapp.model.IUserRestClient;
import cn.com.dranotec.shuizhitongapp.model.RestClientErrorHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_login)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LoginActivity extends Activity implements RestClientErrorHandler.IRestClientError {
	private static final String TAG = "LoginActivity";

	@App
	ApplicationExtension application;
	
	@ViewById
	EditText edtUserCode;
	@ViewById
	EditText edtPassword;
	@ViewById
	Button btnLogin;
	
	@Click(R.id.btnLogin)
	void handleLoginButtonClick() {
		//验证网络可用性
		if(checkNetwork())
		{
			//验证登陆信息
			String userCode = edtUserCode.getText().toString();
			String password = edtPassword.getText().toString();
			// The username is checked first, so with both fields empty only the username prompt
			// shows. Values are not trimmed, so a single space counts as input.
			if (userCode.isEmpty()) {
				PromptUserName();
			} else if (password.isEmpty()) {
				PromptPassword();
			} else {
				//loading
				m_pDialog = new CustomLoadingDialog(this, R.style.ShadowDialog,
						getString(R.string.be_connecting_server));
				m_pDialog.show();
				
				authenticateUserInfo();
			}
		}
		else
		{
			CustomToast.DefaultToast(this, 
					getString(R.string.please_check_network_is_open));
		}
	}
	
    CustomLoadingDialog m_pDialog;
    
    @Bean
    RestClientErrorHandler mRestErrorHandler;
	
    @RestService
    IUserRestClient mUserRestClient;
    
    @Background
    void authenticateUserInfo() {
		// The fields are read again here, so the text sent is whatever they hold when the
		// background task runs.
		String userCode = edtUserCode.getText().toString();
		String password = edtPassword.getText().toString();

		User user = new User();
		user.username = userCode;
		user.password = password;
		
		LoginUserInfo lLoginUserInfo = mUserRestClient.getLoginUserInfo(user);
		
		handleLogin(lLoginUserInfo);
    }
    
	@UiThread
	void handleLogin(LoginUserInfo loginUserInfo) {
		// The loading dialog is dismissed first on every path: success, server failure or null
		// result.
		if (null != m_pDialog && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
		}
		if (null != loginUserInfo) {
			if (loginUserInfo.success) {
				storeLoginUserInfo(loginUserInfo);
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity_.class);
				startActivity(intent);
				// finish removes the login screen, so Back from the main screen does not return
				// here.
				finish();
			} else {
				CustomToast.DefaultToast(LoginActivity.this, loginUserInfo.message);
			}
		} else {
			Utility.toastNetworkNotAvailable(LoginActivity.this);
		}
	}
	
	@AfterInject
	void afterInject() {
		mRestErrorHandler.setErrorHandler(this);
		mUserRestClient.setRestErrorHandler(mRestErrorHandler);
		// Configured in @AfterInject, before any click can start authenticateUserInfo.
		mUserRestClient.setRootUrl("http://app-server.example:3080");
	}
	
    /**
     * 存储用户令牌到全局应用类
     */
    void storeLoginUserInfo(LoginUserInfo loginUserInfo)
    {
 		//set Token
		String token = loginUserInfo.data.token;
		application.setToken(token);
	}

    private boolean checkNetwork()
    {
    	// Either check passing counts as online; the toast appears only when both fail.
    	return Utility.isNetworkConnected(this) || Utility.isWifiEnable(this);
    }
    
    /**
	 * 提示用户输密码
	 */
	private void PromptPassword()
	{
		CustomToast.DefaultToast(this, "请输入您的密码！");
		edtPassword.requestFocus();
	}
	
	/**
	 * 提示用户输帐号
	 */
	private void PromptUserName()
	{
		CustomToast.DefaultToast(this, "请输入您的帐号！");
		edtUserCode.requestFocus();
	}
	
    @Override
    public void onRestClientExceptionThrown(String errorMsg) {
    	if (errorMsg != null && !errorMsg.equals("")) {
    		handleRestClientException();
    	}
    }
    
    @UiThread
    void handleRestClientException() {
		//隐藏等待提示
        if (m_pDialog != null && m_pDialog.isShowing())
        {
        	m_pDialog.dismiss();
        }
		Utility.toastNetworkNotAvailable(LoginActivity.this);
    }
}
