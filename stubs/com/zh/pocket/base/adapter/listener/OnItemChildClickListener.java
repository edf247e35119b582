// Stands in for the pocket SDK's com.zh.pocket.base.adapter.listener.OnItemChildClickListener.
package com.zh.pocket.base.adapter.listener;

import android.view.View;

import com.zh.pocket.base.adapter.BaseAdapter;

/** A tap on a child registered with addChildClickViewIds; position is the data index. */
public interface OnItemChildClickListener {
    void onItemChildClick(BaseAdapter<?, ?> adapter, View view, int position);
}
