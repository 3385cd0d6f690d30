/*
 * Shows a spinner-style loading dialog. The three-argument constructor sets the message, the style
 * and how the dialog can be dismissed. The other constructors keep ProgressDialog's defaults, and
 * setMessageInfo swaps the message shown later.
 */
package cn.com.dranotec.shuizhitongapp.components;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomLoadingDialog extends ProgressDialog {

    public CustomLoadingDialog(Context context, int theme, CharSequence text) {
        super(context, theme);

        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage(text);
        setIndeterminate(false);
        setCancelable(true);  //改此处为false则屏蔽返回键
        // Taps outside the dialog never dismiss it, even though the back key does.
        setCanceledOnTouchOutside(false);
    }

    public CustomLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomLoadingDialog(Context context) {
        super(context);
    }

    /**
     * 设置ProgressDialog 的Message
     * @param text  String,CharSequence
     */
    public void setMessageInfo(CharSequence text)
    {
        setMessage(text);
    }
}
