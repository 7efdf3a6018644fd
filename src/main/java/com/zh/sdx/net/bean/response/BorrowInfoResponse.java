/*
 * Wraps a single Leaseorder, a type from this same package.
 */
package com.zh.sdx.net.bean.response;

public class BorrowInfoResponse {
    public Leaseorder leaseorder;
}
