/*
 * Holds one card in the user's card list: brand name, brand id, logo, card number, mark and card
 * id, filled from JSON through @Key and held in SuperMarketCardMeResult.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

/**
 * 具体Item结构
 */
public class SuperMarketCardMeItemResult {

    @Key
    public String marketBrandName;

    @Key
    public long marketBrandId;

    @Key
    public String logoUrl;

    @Key
    public String cardNo;

    /**
     * mark is an int here, so a missing key reads as 0.
     */
    @Key
    public int mark;

    @Key
    public long cardId;

    @Override
    public String toString() {
        return "SuperMarketCardMeItemResult{" +
                "marketBrandName='" + marketBrandName + '\'' +
                ", marketBrandId=" + marketBrandId +
                ", logoUrl='" + logoUrl + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", mark=" + mark +
                ", cardId=" + cardId +
                '}';
    }
}
