/*
 * JSON reply model for the UnionPay request. The parser fills the four @Key fields from keys of
 * the same names, and callers read tradeNo and tn through the getters once the reply is parsed.
 */
package com.elrelio.chaokuai.chaokuai.model.json.pay;

import com.google.api.client.util.Key;

/**
 * Reply to the UnionPay request: tradeNo and the transaction number tn for the UnionPay client.
 */
public class UnionPayTnResult {

    /**
     * Because resultCode is a primitive int, it reads 0 when the key is missing from the reply.
     */
    @Key
    private int resultCode;

    @Key
    private String resultMsg;

    @Key
    private String tradeNo;

    /**
     * Stored as the raw string from the reply; no format is checked here.
     */
    @Key
    private String tn;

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

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    @Override
    public String toString() {
        return "UnionPayTnResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", tn='" + tn + '\'' +
                '}';
    }
}
