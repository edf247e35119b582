// Stands in for the pocket SDK's com.zh.pocket.base.adapter.listener.OnItemClickListener.
package com.zh.pocket.base.adapter.listener;

import android.view.View;

import com.zh.pocket.base.adapter.BaseAdapter;

/** A row tap; position is the data index (the header not counted). */
public interface OnItemClickListener {
    void onItemClick(BaseAdapter<?, ?> adapter, View view, int position);
}
