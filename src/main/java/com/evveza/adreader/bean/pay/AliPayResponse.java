package com.evveza.adreader.bean.pay;

public class AliPayResponse {
    private Response alipay_trade_app_pay_response;

    public Response getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class Response {
        private String code;
        private String msg;
        private String out_trade_no;
        private String trade_no;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
