/*
 * Static helpers shared across the app: server URL constants, connectivity, Wi-Fi and process
 * checks, reading "m" elements from an XML resource into attribute maps, URL-encoding the file
 * name of a media path, version lookups, a network-failure toast, and a per-row child-view cache
 * for list adapters. The methods keep no shared mutable state and are independent, except that
 * toastNetworkNotAvailable combines isNetworkConnected and isWifiEnable to pick its message.
 */
package cn.com.dranotec.shuizhitongapp.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import cn.com.dranotec.shuizhitongapp.R;
import cn.com.dranotec.shuizhitongapp.components.CustomToast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utility {
    private static final String TAG = "Utility";

    /**
     * Every URL is built by concatenation on SERVER_BASE_URL, so changing PROTOCOL or HOSTNAME
     * moves all endpoints together, including the version check used by UpdateManager.
     */
    public class Constants {
        public static final String PROTOCOL = "http://";
        public static final String HOSTNAME = "data-host.example:3080";
        public static final String SERVER_BASE_URL = PROTOCOL + HOSTNAME;
        public static final String ALARM_SERVER_URL = SERVER_BASE_URL + "/data/alarm";
        public static final String UPDATE_URL = SERVER_BASE_URL + "/update";
        public static final String VERSION_URL = SERVER_BASE_URL + "/data/version";
        public static final String MEDIA_URL = SERVER_BASE_URL + "/data/media/view/";
        public static final String GRAPH_URL = SERVER_BASE_URL + "/page/graph/";
    }

    /**
     * 判断网络连接是否存在
     *
     * @param mContext
     * @return
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which this method
        // reports as false.
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null) {
            //第一种方案，直接根据服务的状态来判断
            Log.d("mark", network.getTypeName());                     // 获取网络类型
            return network.isAvailable();
        }
        return false;
    }

    /**
     * 判断wifi是否打开
     *
     * @param mContext
     * @return
     */
    public static boolean isWifiEnable(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Only tells whether the Wi-Fi radio is switched on, not whether it is connected.
        return wifiManager.isWifiEnabled();
    }

    /**
     * 判断程序是否在运行
     *
     * @param context
     * @param processName
     * @return
     */
    public static boolean isProcessRunning(Context context, String processName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        // Walks the whole list and returns true if any entry's processName equals the argument
        // exactly.
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(processName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * Walks the resource's pull-parser events and, for every start tag named "m" at any depth,
     * maps each attribute name to its value; e.g. <m id="1" name="a"/> yields {id=1, name=a}.
     * Elements without attributes are skipped, and on a parse error the error is logged and the
     * maps collected so far are returned.
     */
    public static ArrayList<HashMap<String, Object>> getXml(Context context, int resid) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        XmlResourceParser xrp = context.getResources().getXml(resid);
        try {
            while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlPullParser.START_TAG) {
                    if (xrp.getName().equals("m")) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        for (int i = 0; i < xrp.getAttributeCount(); i++) {
                            String mName = xrp.getAttributeName(i);
                            // For a repeated attribute name the first value wins.
                            if (!hashMap.containsKey(mName)) {
                                hashMap.put(mName, xrp.getAttributeValue(i));
                            }
                        }
                        if (hashMap.size() > 0) {
                            list.add(hashMap);
                        }
                    }
                }
                xrp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "getXml: ", e);
            e.printStackTrace();
        }
        // Runs after the catch as well, so the parser is closed on both normal and failed parses.
        xrp.close();
        return list;
    }

    /**
     * Splits on "/", encodes only the last segment so the separators stay intact, and rejoins the
     * non-empty segments each behind a "/". Example: "/data/media/view/51 a.jpg" becomes
     * "/data/media/view/51+a.jpg", since URLEncoder turns a space into "+". If encoding fails, the
     * input is returned unchanged.
     */
    public static String getEncodedImageUrl(String url) { //imgDordeUrl=/data/media/view/51.jpg
        String imgUrl = "";
        String[] arrUrl = url.split("/");
        try {
            if (arrUrl.length > 0) {
                arrUrl[arrUrl.length - 1] = URLEncoder.encode(arrUrl[arrUrl.length - 1], "utf-8");
                for (String str : arrUrl) {
                    if (!str.equals("")) {
                        imgUrl = imgUrl + "/" + str;
                    }
                }
                url = imgUrl;
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getEncodedImageUrl: ", e);
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName: " + e.getMessage());
        }

        // Falls back to an empty string rather than null when the package lookup fails.
        return null != packInfo ? packInfo.versionName : "";
    }

    public static void toastNetworkNotAvailable(Context context) {
        // Only when both the connectivity check and the Wi-Fi radio check are false does the user
        // get the "check network" message; otherwise the network is assumed up and the service is
        // blamed.
        if (!isNetworkConnected(context) && !isWifiEnable(context)) {
            CustomToast.DefaultToast(context, context.getString(R.string.please_check_network_is_open));
        } else {
            CustomToast.DefaultToast(context, context.getString(R.string.network_not_work_or_service_not_response));
        }
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getLocalVersionCode(Context context) {
        int localVersionCode = 0;
        try {
            localVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersionCode;
    }

    /**
     * Caches child lookups in a SparseArray stored as the row view's tag, so repeated calls for
     * the same row skip findViewById. The tag must hold nothing else, because any other object
     * there fails the cast.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                // A null result is cached as well, but since get then returns null the lookup is
                // simply repeated on the next call.
                viewHolder.put(id, childView);
            }
            // T is chosen by the caller, so asking for the wrong view type fails with
            // ClassCastException at the call site.
            return (T) childView;
        }
    }

}
