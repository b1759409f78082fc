/*
 * Plain model for a JSON reply. The google-http-client parser fills each @Key field from the JSON
 * key with the same name, and the setters let code build one by hand.
 */
package com.elrelio.chaokuai.chaokuai.model.json.pay;

import com.google.api.client.util.Key;

/**
 * Reply to the Alipay order request: tradeNo and the signed orderInfo for the Alipay client.
 */
public class AliPayOrderInfoResult {

    /**
     * A primitive int, so a reply without resultCode leaves it at 0.
     */
    @Key
    private int resultCode;

    @Key
    private String resultMsg;

    @Key
    private String tradeNo;

    /**
     * Kept as the raw string from the reply; nothing here parses or checks it.
     */
    @Key
    private String orderInfo;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public String toString() {
        // Prints all four fields, orderInfo included.
        return "AliPayOrderInfoResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", orderInfo='" + orderInfo + '\'' +
                '}';
    }
}
