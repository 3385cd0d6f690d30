/*
 * Holds app-wide session state: the login token, a module list, a server version code and fixed
 * server URLs. The token lives in memory and is also written, encrypted by AESHelper with the
 * package name as second argument, to the private SharedPreferences file named by FLAG_TOKEN. This
 * lets getToken recover it after a restart. onCreate registers the crash handler before any screen
 * runs.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Application;
import android.content.SharedPreferences;

import cn.com.dranotec.shuizhitongapp.common.AESHelper;
import cn.com.dranotec.shuizhitongapp.common.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EApplication;

@EApplication
public class ApplicationExtension extends Application  {
	
	private String mToken;
	private List<HashMap<String, Object>> mModuleList = new ArrayList<HashMap<String, Object>>();
	private int mServerVersionCode = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		
		//记录程序崩溃日志
		CrashHandler crashHandler = CrashHandler.getInstance();  
        //注册crashHandler  
		crashHandler.init(getApplicationContext());
	}
	
	public void setToken(String token) {
		mToken = token;
		
		SharedPreferences sp = getSharedPreferences(FLAG_TOKEN, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("Token", AESHelper.encrypt(token,this.getPackageName()));
		// commit writes synchronously, so a getToken call right after this sees the stored value.
		editor.commit();
	}
	
	public String getToken() {
		String token;
		// An empty in-memory token falls back to the stored one. A missing key yields "", which is
		// returned without decrypting, so callers read "" as not logged in.
		if ((mToken == null||mToken.equals(""))) {
			SharedPreferences sp = getSharedPreferences(FLAG_TOKEN, MODE_PRIVATE);
			token = sp.getString("Token","");
			if (!token.equals("")) {
				token = AESHelper.decrypt(token,this.getPackageName());
			}
		} else {
			token = mToken;
		}
		return token;
	}
	
	public void setModuleList(List<HashMap<String, Object>> moduleList) {
		mModuleList = moduleList;
	}
	
	public List<HashMap<String, Object>> getModuleList() {
		return mModuleList;
	}
	
	public void setServerVersionCode(int serverCode) {
		mServerVersionCode = serverCode;
	}
	
	public int getServerVersionCode() {
		return mServerVersionCode;
	}
	
	final public String FLAG_TOKEN = "t";
	final public String FLAG_ALARM_MESSAGE = "am";
	final public String FLAG_ALARM_SETTING = "as";
	final public String FLAG_SETTING = "s";
	
	public String getRootUrl() {
		return "http://app-server.example:3080";
	}
	
	public String getGraphUrl() {
		return "http://app-server.example:3080/page/graph/";
	}
	
	public String getMediaUrl() {
		return "http://app-server.example:3080/data/media/view/";
	}
	
}
