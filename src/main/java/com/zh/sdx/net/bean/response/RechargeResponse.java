/*
 * Recharge or authorization response: a string status code, info text and a nested Data record
 * with transaction ids, card details, amount and timestamps.
 */
package com.zh.sdx.net.bean.response;

public class RechargeResponse {

    /**
     * code : 200
     * info : 授权成功
     * data : {"sid":"d55845cf11-10001551","oid":"21","order_title":"授权借款","mobile":null,"create_time":1553575888934,"update_time":1553575888934,"expiration_date":"0920","credit_card":"4242424242424242","auth_transaction_id":"40-f70e5d48-ed6f-4d4d-a199-0f6d1896ca1d","invoice_number":"0.02","transaction_ref_id":"d55845cf11-10001551","amount":"0.20"}
     */

    public String code;
    public String info;
    public Data data;

    /**
     * Non-static inner class. Every field except the two timestamps is a String, so
     * numeric-looking values such as oid, invoice_number and amount must be parsed by callers.
     */
    public class Data {
        /**
         * sid : d55845cf11-10001551
         * oid : 21
         * order_title : 授权借款
         * mobile : null
         * create_time : 1553575888934
         * update_time : 1553575888934
         * expiration_date : 0920
         * credit_card : 4242424242424242
         * auth_transaction_id : 40-f70e5d48-ed6f-4d4d-a199-0f6d1896ca1d
         * invoice_number : 0.02
         * transaction_ref_id : d55845cf11-10001551
         * amount : 0.20
         */

        public String sid;
        public String oid;
        public String order_title;
        public String mobile;
        public long create_time;
        public long update_time;
        public String expiration_date;
        public String credit_card;
        public String auth_transaction_id;
        public String invoice_number;
        public String transaction_ref_id;
        public String amount;
    }
}
