/*
 * Model for the JSON reply of the UnionPay result check. The google-http-client parser fills
 * resultCode and resultMsg from keys of the same names.
 */
package com.elrelio.chaokuai.chaokuai.model.json.pay;

import com.google.api.client.util.Key;

/**
 * Reply to the UnionPay result check: resultCode 0 means the payment is confirmed.
 */
public class UnionPayResult {

    /**
     * An int, not an Integer: a reply that omits resultCode leaves the default 0.
     */
    @Key
    private int resultCode;

    @Key
    private String resultMsg;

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

    @Override
    public String toString() {
        return "UnionPayResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}
