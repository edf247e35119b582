// Stands in for the pocket SDK's com.zh.pocket.base.adapter.listener.OnLoadMoreListener.
package com.zh.pocket.base.adapter.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
