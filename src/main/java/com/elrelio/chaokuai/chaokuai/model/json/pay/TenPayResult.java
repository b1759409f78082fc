package com.elrelio.chaokuai.chaokuai.model.json.pay;

import com.google.api.client.util.Key;

/**
 * Reply of the WeChat (Tenpay) pay requests: tradeNo comes with the pay request; on the result
 * check resultCode 0 means the payment is confirmed.
 */
public class TenPayResult {

    /**
     * Both pay calls map onto this one class. A missing resultCode stays 0, which on the result
     * check reads as confirmed.
     */
    @Key
    private int resultCode;

    @Key
    private String resultMsg;

    /**
     * tradeNo is only expected in the reply to the pay request. On the result check it may stay
     * null.
     */
    @Key
    private String tradeNo;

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

    @Override
    public String toString() {
        return "TenPayResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                '}';
    }
}
