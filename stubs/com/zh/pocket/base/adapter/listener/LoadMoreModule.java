// Stands in for the pocket SDK's com.zh.pocket.base.adapter.listener.LoadMoreModule.
package com.zh.pocket.base.adapter.listener;

/** Marker: an adapter implementing it pages through its LoadMoreHelper. */
public interface LoadMoreModule {
}
