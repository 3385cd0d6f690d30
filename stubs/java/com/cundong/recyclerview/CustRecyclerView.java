// Small replacement for the list library's pull-to-refresh RecyclerView, which is not served: a
// plain RecyclerView that keeps the refresh style and arrow image it is given.
package com.cundong.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustRecyclerView extends RecyclerView {

    private int mRefreshProgressStyle;
    private int mArrowImageId;

    public CustRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        mArrowImageId = resId;
    }
}
