/*
 * Base for RecyclerView adapters backed by an in-memory list: subclasses bind views from
 * mDataList, and addAll appends items and notifies only the inserted range.
 */
package cn.com.dranotec.shuizhitongapp.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected List<T> mDataList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void addAll(Collection<T> list) {
        int lastIndex = mDataList.size();
        // Appending 3 items to 5 notifies positions 5 to 7; an empty collection adds nothing and
        // sends no notification.
        if (mDataList.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }
}
