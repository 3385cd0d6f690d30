// Replacement for the list library's click listener, which is not served.
package com.cundong.recyclerview.interfaces;

import android.view.View;

public interface OnItemClickLitener {
    void onItemClick(View itemView, int position);

    void onItemLongClick(View itemView, int position);
}
