/*
 * RecyclerView asks getItemViewType, which returns the subclass's layout id; onCreateViewHolder
 * inflates that id and hands the root to the subclass's two-argument onCreateViewHolder;
 * onBindViewHolder then calls bind, which stores the item in the holder before onBind. Click
 * listeners are attached once per holder and read holder.mData and mListener only when fired. So
 * recycled holders report their current item, and a listener swapped by setAdapterListener takes
 * effect at once.
 */
package com.calnorio.pen.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter whose view type is the item's layout id. A click on an item's root reaches
 * AdapterListener.onItemClick and a long click reaches onItemLongClick, both with the bound data.
 */
public abstract class BaseAdapter<Data> extends RecyclerView.Adapter<BaseAdapter.ViewHolder<Data>> implements IAdapterProxy<Data> {

    protected List<Data> mDataList = new ArrayList<>();
    protected AdapterListener<Data> mListener;

    public BaseAdapter(AdapterListener<Data> listener) {
        mListener = listener;
    }

    /** The layout id for this item; it is also the item's view type. */
    public abstract int getItemLayout(Data data, int position);

    public abstract ViewHolder<Data> onCreateViewHolder(View root, int viewType);

    @Override
    public int getItemViewType(int position) {
        return getItemLayout(mDataList.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder<Data> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false; RecyclerView adds the view itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final ViewHolder<Data> holder = onCreateViewHolder(root, viewType);
        // mListener must be non-null by the first click, since it is called without a check.
        root.setOnClickListener(v -> mListener.onItemClick(holder, holder.mData));
        root.setOnLongClickListener(v -> {
            mListener.onItemLongClick(holder, holder.mData);
            // Returning true consumes the long click, so a normal click doesn't also fire.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder<Data> holder, int position) {
        holder.bind(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void setAdapterListener(AdapterListener<Data> adapterListener) {
        mListener = adapterListener;
    }

    @Override
    public void addAllData(Collection<Data> datas) {
        // Start is taken before adding: 5 items plus 3 new ones notifies range (5, 3).
        int start = mDataList.size();
        mDataList.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }

    public interface AdapterListener<Data> {
        void onItemClick(ViewHolder<Data> holder, Data data);

        void onItemLongClick(ViewHolder<Data> holder, Data data);
    }

    public static abstract class ViewHolder<Data> extends RecyclerView.ViewHolder {

        protected Data mData;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(Data data) {
            mData = data;
            onBind(data);
        }

        protected abstract void onBind(Data data);
    }
}
