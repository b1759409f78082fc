/*
 * Holds one promotion entry as the JSON parser fills it through @Key fields; arrays of these are
 * listed inside PromotionSpecialResult.
 */
package com.elrelio.chaokuai.chaokuai.model.json.promotion;

import com.google.api.client.util.Key;

/**
 * 最特别的促销单位
 */
public class PromotionSpecialItemResult {

    /**
     * promotionId is a boxed Long, so a missing key leaves it null, whereas alive and
     * promotionType fall back to false and 0.
     */
    @Key
    public Long promotionId;

    @Key
    public String title;

    @Key
    public String titleChild;

    @Key
    public String iconUrl;

    @Key
    public boolean alive;

    @Key
    public int promotionType;

    @Override
    public String toString() {
        return "PromotionSpecialItemResult{" +
                "promotionId=" + promotionId +
                ", title='" + title + '\'' +
                ", titleChild='" + titleChild + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", alive=" + alive +
                ", promotionType=" + promotionType +
                '}';
    }
}
