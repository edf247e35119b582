/*
 * Callback used by HttpUtils.RequestCall: getType tells the parser which class to convert data to,
 * and a null class leaves data as the raw JSON value.
 */
package com.calnorio.pen.http.callback;

import com.calnorio.pen.http.result.ObjectResult;

import okhttp3.Call;

/**
 * 请求回调；data 按 clazz 解析，两个方法都在主线程调用
 */
public abstract class BaseCallback<T> {
    private final Class<?> clazz;

    public BaseCallback(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Class<?> getType() {
        return clazz;
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(ObjectResult<T> result);
}
