/*
 * Copies the resultStatus and result entries out of a raw string map at construction; a key the
 * map lacks leaves that field null.
 */
package com.zh.sdx.util;

import java.util.Map;

/**
 * The result map returned by the Alipay PayTask.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
