/*
 * Checks whether the server publishes a newer build of this app and, if so, offers the user a link
 * to a download page. checkUpdate reads the installed versionCode, then sends an asynchronous GET
 * to Utility.Constants.VERSION_URL with whatever params setParams last built. A reply with
 * success=true fills the server fields, and checkIsUpgrade either shows the dialog or reports that
 * the versions match. Every outcome, including network, JSON and number errors, ends in a callback
 * on the registered IOnUpgradeListener, so set the listener before calling checkUpdate.
 */
package cn.com.dranotec.shuizhitongapp.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.com.dranotec.shuizhitongapp.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新Manager
 */

public class UpdateManager {
    /**
     * One client shared by every UpdateManager instance, since it is static.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Values passed to onUpdateCancel so the listener can tell "already up to date" from "user
     * declined".
     */
    public static int FLAG_SAME_VERSION = 0; // 版本一致
    public static int FLAG_IGNORE = 1;//忽略更新

    private String webSite;
    /**
     * localVersionCode also starts at 0, so if the package lookup fails any positive server code,
     * e.g. 3 > 0, triggers the dialog.
     */
    private int localVersionCode,serverVersionCode = 0;
    private String versionName,filePath,fileName;
    private Context context;

    private IOnUpgradeListener mOnUpgradeListener;
    private RequestParams params = null;

    public UpdateManager(Context c) {
        context = c;
        filePath = "Star";
    }


    /**
     * Replaces any earlier params with a fresh set; a null or empty map gives an empty
     * RequestParams, while never calling this leaves params null for the request.
     */
    public void setParams(Map<String, String> parameters) {
        params = new RequestParams();
        if( parameters!=null && parameters.size()>0 ){
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setOnUpgradeListener(IOnUpgradeListener listener) {
        mOnUpgradeListener = listener;
    }

    public void checkUpdate() {
        try {
            localVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getServerVersionCode();
    }

    private void getServerVersionCode() {
        String urlString = Utility.Constants.VERSION_URL;
        // Expects a reply shaped like
        // {"success":true,"data":{"code":"12","name":"1.2","webSite":"..."}}; code must parse as
        // an int, so a value such as "1.2" throws NumberFormatException and is reported as
        // onUpdateError.
        client.get(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        JSONObject jsonObj = response.getJSONObject("data");
                        serverVersionCode = Integer.parseInt(jsonObj.getString("code"));
                        versionName = jsonObj.getString("name");
                        webSite = jsonObj.getString("webSite");
                        checkIsUpgrade();
                    } else {
                        mOnUpgradeListener.onUpdateError();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    mOnUpgradeListener.onUpdateError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mOnUpgradeListener.onUpdateError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mOnUpgradeListener.onUpdateError();
            }
        });
    }

    private void checkIsUpgrade() {
        // Strictly greater: server 12 against local 11 shows the dialog, while 11 against 11 (or a
        // lower server code) reports FLAG_SAME_VERSION.
        if (serverVersionCode > localVersionCode) {
            showUpdateDialog();
        } else {
            mOnUpgradeListener.onUpdateCancel(FLAG_SAME_VERSION );
        }
    }

    private void showUpdateDialog() {
        // The builder uses the stored context, so that context must be able to host a dialog, such
        // as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本更新").setMessage("新版本更新，版本号：V" + versionName).setIcon(R.drawable.logo_small);
        builder.setPositiveButton("转到下载页面", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openBrowserChooser();
                // The listener is told the update started only after the browser chooser has been
                // launched.
                mOnUpgradeListener.onStartUpdate();
            }
        });
        builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mOnUpgradeListener.onUpdateCancel(FLAG_IGNORE);
            }
        });
        // Without a cancel path the user must press one of the two buttons, so each shown dialog
        // yields one listener callback.
        builder.setCancelable(false);
        builder.show();
    }

    private void openBrowserChooser() {
        // webSite comes straight from the server reply and is opened by whatever app the user
        // picks in the chooser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webSite));
        context.startActivity(Intent.createChooser(intent, "选择打开方式"));
    }


    public interface IOnUpgradeListener {
        void onUpdateCancel(int flag);

        void onStartUpdate();

        void onUpdateError();
    }

}
