/*
 * Holds the information returned after a card binds successfully: result code, message, card
 * number and card id, filled from JSON through @Key. The same four fields open
 * SuperMarketCardBindResult.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

/**
 * 成功绑卡后返回信息
 */
public class SuperMarketCardNewResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public String cardNo;

    @Key
    public long cardId;

    @Override
    public String toString() {
        return "SuperMarketCardNewResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardId=" + cardId +
                '}';
    }
}
