/*
 * Wraps a payment reply whose one nested response carries only a message; both levels are
 * read-only, and each reads null when unfilled.
 */
package com.evveza.adreader.bean.pay;

public class AliPayResponse {
    private Response alipay_trade_app_pay_response;

    public Response getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class Response {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
