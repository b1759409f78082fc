/*
 * Holds a paged list of promotion entries. The JSON parser fills the result code, message, paging
 * counters and the PromotionSpecialItemResult array through @Key, and toString renders all of it
 * for logs.
 */
package com.elrelio.chaokuai.chaokuai.model.json.promotion;

import com.google.api.client.util.Key;

import java.util.Arrays;

/**
 * 商超促销的特殊商品
 */
public class PromotionSpecialResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public int page;

    @Key
    public int totalPage;

    @Key
    public int pageSize;

    @Key
    public int total;

    /**
     * This array stays null when the key is absent, and Arrays.toString then prints "null" rather
     * than failing.
     */
    @Key
    public PromotionSpecialItemResult[] promotionSpecialItemResults;

    @Override
    public String toString() {
        return "PromotionSpecialResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", page=" + page +
                ", totalPage=" + totalPage +
                ", pageSize=" + pageSize +
                ", total=" + total +
                ", promotionSpecialItemResults=" + Arrays.toString(promotionSpecialItemResults) +
                '}';
    }
}
