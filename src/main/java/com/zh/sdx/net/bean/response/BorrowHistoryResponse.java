/*
 * Response carrying a status code, a message and the list of lease orders returned by the server.
 */
package com.zh.sdx.net.bean.response;

import java.util.List;

public  class BorrowHistoryResponse {
    public int code;
    public String msg;
    public List<Leaseorder> leaseorder;
}
