// Stands in for the pocket SDK's com.zh.pocket.base.http.restful.YaResponse.
package com.zh.pocket.base.http.restful;

/** The answer envelope {"code","message","data"}; code 0 is success. */
public class YaResponse<T> {
    private final int code;
    private final String message;
    private final T data;

    public YaResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
