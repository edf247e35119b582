// Stands in for the pocket SDK's com.zh.pocket.base.http.restful.YaCall.
package com.zh.pocket.base.http.restful;

public interface YaCall<T> {
    void enqueue(YaCallback<T> callback);
}
