/*
 * Static helpers that show long-duration toasts in four forms: a shared reusable toast, a
 * positioned toast, a toast with an image added, and a toast built from an inflated layout. Only
 * DefaultToast and cancelToast touch the static m_toast. The other three build a fresh Toast on
 * every call, so cancelToast cannot hide them.
 */
package cn.com.dranotec.shuizhitongapp.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dranotec.shuizhitongapp.R;

public class CustomToast {

    /**
     * Created on the first DefaultToast call and reused afterwards, so repeated messages update
     * one toast instead of making another.
     */
    private static Toast m_toast = null;

    /**
     * 默认Toast
     *
     * @param mContext
     * @param msg
     */
    public static void DefaultToast(Context mContext, CharSequence msg) {
        if (m_toast == null) {
            // The application context is passed so that this long-lived static toast holds no
            // reference to the calling Activity.
            m_toast = Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG);

        } else {
            m_toast.setText(msg);
            // The duration is set again on reuse so every message shown through the shared toast
            // stays long.
            m_toast.setDuration(Toast.LENGTH_LONG);
        }
        m_toast.show();
    }

    public static void cancelToast() {
        if (m_toast != null)
            m_toast.cancel();
    }

    /**
     * 设置Toast位置
     *
     * @param mContext
     * @param msg
     * @param gravity Toast的显示位置
     */
    public static void LocationToast(Context mContext, CharSequence msg, int gravity, int xOffset, int yOffset) {
        // Each call makes its own toast, which is not stored, so only Android's own timeout hides
        // it.
        Toast toast = Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /**
     * 设置Toast图像
     *
     * @param mContext
     * @param msg
     * @param imageId
     */
    public static void ImageToast(Context mContext, CharSequence msg, int imageId, int gravity, int xOffset, int yOffset, int layout) {
        Toast toast = Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(gravity, xOffset, yOffset);

        ImageView imageView = new ImageView(mContext.getApplicationContext());
        imageView.setImageResource(imageId);
        // The default toast view is cast to LinearLayout, and layout is used as its orientation.
        // Inserting the image at index 0 places it before the message text.
        LinearLayout toastView = (LinearLayout) toast.getView();
        toastView.setOrientation(layout);
        toastView.addView(imageView, 0);
        toast.show();
    }

    /**
     * 完全自定义Toast
     *
     * @param activity
     * @param msg
     * @param imageId
     */
    public static void CompletelyCustomToast(Activity activity, View view, CharSequence title,
                                             CharSequence msg, int imageId, int gravity, int xOffset, int yOffset) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflates R.layout.toast and takes its root from the toastLayout child found in the given
        // view. The inflated layout must contain toastImage, toastTitle and toastContent for the
        // lookups below.
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) view.findViewById(R.id.toastLayout));

        ImageView image = (ImageView) layout.findViewById(R.id.toastImage);
        image.setImageResource(imageId);
        TextView titleTextView = (TextView) layout.findViewById(R.id.toastTitle);
        titleTextView.setText(title);
        TextView text = (TextView) layout.findViewById(R.id.toastContent);
        text.setText(msg);

        // A Toast built with new has no content until setView, so the inflated layout supplies all
        // of it. For the same reason the msg goes into toastContent, not into makeText.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
