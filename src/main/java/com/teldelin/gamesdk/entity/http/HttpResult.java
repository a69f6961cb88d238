/*
 * An immutable server answer: errno as the code, the message and typed data.
 */
package com.teldelin.gamesdk.entity.http;

/**
 * The server's answer: errno as the code, its message and its data.
 */
public class HttpResult<T> {
    private final int code;
    private final String msg;
    private final T data;

    public HttpResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // The data is printed through its own toString.
        return "HttpResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
