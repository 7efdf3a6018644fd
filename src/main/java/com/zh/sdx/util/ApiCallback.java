package com.zh.sdx.util;

/**
 * Result of an api helper call: the reply, or an error code with a message.
 */
public interface ApiCallback<T> {
    int ERR_UNKNOWN    = -1;
    int ERROR_NET_FAIL = -2;

    void onResponse(T response);

    void onError(int code, String msg);
}
