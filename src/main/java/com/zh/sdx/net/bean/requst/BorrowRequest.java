/*
 * Bundles a token with the cabinet, form and pre-authorization ids needed to borrow, handing the
 * token up to BaseRequest.
 */
package com.zh.sdx.net.bean.requst;

public class BorrowRequest extends BaseRequest {
    public BorrowRequest(String token, String cabinetid, String formid, String auth_transaction_id) {
        super(token);
        // The ids are stored exactly as passed, with no checks, so null or empty values are kept.
        this.cabinetid = cabinetid;
        this.formid = formid;
        this.auth_transaction_id = auth_transaction_id;
    }

    public String cabinetid; //格口id
    public String formid;//	平板id
    public String auth_transaction_id;//	预授权id
}
