// Stands in for the pocket SDK's com.zh.pocket.base.http.restful.YaCallback.
package com.zh.pocket.base.http.restful;

/** Both methods run on the main looper. */
public interface YaCallback<T> {
    void onSuccess(YaResponse<T> r);

    void onFailed(Throwable t);
}
