package com.calnorio.pen.timeline;

import android.view.View;

/**
 * BaseAdapter with a ViewHolder of its own name, so callers can write RecyclerAdapter.ViewHolder.
 */
public abstract class RecyclerAdapter<Data> extends BaseAdapter<Data> {

    public RecyclerAdapter(AdapterListener<Data> listener) {
        super(listener);
    }

    public static abstract class ViewHolder<Data> extends BaseAdapter.ViewHolder<Data> {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
