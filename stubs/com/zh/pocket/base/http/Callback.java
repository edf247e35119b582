// Stands in for the pocket SDK's com.zh.pocket.base.http.Callback.
package com.zh.pocket.base.http;

public interface Callback<T> {
    void onSuccess(T data);

    void onFail(int code, String msg);
}
