/*
 * Downloads an image with 10-second connect and read timeouts and decodes it into a Bitmap,
 * blocking the calling thread.
 */
package cn.com.dranotec.shuizhitongapp.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * 下载并解码网络图片
     *
     * @return 图片，下载或解码失败时为null
     */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data that is not a decodable image, so callers get
                // null for both network and format failures; a malformed URL is an IOException and
                // is caught below.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Log.e(TAG, "loadBitmap: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
