/*
 * Unchecked exception that carries a numeric result code alongside its message.
 */
package com.zh.sdx.net.retrofit.util;

public class ResultException extends RuntimeException {
    public final int code;

    public ResultException(int code, String message) {
        super(message);
        this.code = code;
    }
}
