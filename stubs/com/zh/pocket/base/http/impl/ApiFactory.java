// Stands in for the pocket SDK's com.zh.pocket.base.http.impl.ApiFactory (its REST client).
package com.zh.pocket.base.http.impl;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnorio.pen.http.ServerConfig;
import com.zh.pocket.base.http.restful.YaCall;
import com.zh.pocket.base.http.restful.YaCallback;
import com.zh.pocket.base.http.restful.YaResponse;
import com.zh.pocket.base.http.restful.annotation.Body;
import com.zh.pocket.base.http.restful.annotation.Filed;
import com.zh.pocket.base.http.restful.annotation.POST;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns an API interface into calls: each method is one form-urlencoded POST to the server address
 * (ServerConfig.web, read at each call) plus its @POST path. Fields come from @Filed arguments and
 * from the non-null properties of @Body beans. The answer {"code","message","data"} is read with
 * fastjson, data as the YaCall type argument. Both callbacks run on the main looper.
 */
public class ApiFactory {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public static <T> T create(final Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return "ApiFactory proxy for " + api.getName();
                    }
                }
                return newCall(method, args);
            }
        });
    }

    private static YaCall<Object> newCall(Method method, Object[] args) {
        final String path = method.getAnnotation(POST.class).value();
        final FormBody.Builder form = new FormBody.Builder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Filed) {
                    form.add(((Filed) a).value(), String.valueOf(args[i]));
                } else if (a instanceof Body && args[i] != null) {
                    Object json = JSON.toJSON(args[i]);
                    if (json instanceof JSONObject) {
                        // Sorted by name, as fastjson writes a bean.
                        for (Map.Entry<String, Object> e : new TreeMap<>((JSONObject) json).entrySet()) {
                            if (e.getValue() != null) {
                                form.add(e.getKey(), String.valueOf(e.getValue()));
                            }
                        }
                    }
                }
            }
        }
        final Type dataType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return new YaCall<Object>() {
            @Override
            public void enqueue(final YaCallback<Object> callback) {
                Request request = new Request.Builder()
                        .url(ServerConfig.INSTANCE.getWeb() + path)
                        .post(form.build())
                        .build();
                CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        fail(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        final YaResponse<Object> answer;
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                            JSONObject envelope = JSON.parseObject(response.body().string());
                            if (envelope == null) {
                                throw new IOException("empty answer");
                            }
                            Object data = dataType == NullType.class ? null : envelope.getObject("data", dataType);
                            answer = new YaResponse<>(envelope.getIntValue("code"), envelope.getString("message"), data);
                        } catch (Exception e) {
                            fail(callback, e);
                            return;
                        } finally {
                            response.close();
                        }
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(answer);
                            }
                        });
                    }
                });
            }
        };
    }

    private static void fail(final YaCallback<Object> callback, final Throwable t) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(t);
            }
        });
    }
}
