/*
 * Holds one page of promoted products: result code and message, paging counters and the product
 * array, each filled by the JSON parser through @Key. The int fields stay 0 when their keys are
 * absent, because Java defaults them.
 */
package com.elrelio.chaokuai.chaokuai.model.json.promotion;

import com.google.api.client.util.Key;

import java.util.Arrays;

/**
 * 促销商品列表
 */
public class PromotionSpecialDetailResult {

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
     * This array stays null when the key is absent, and each element is a
     * PromotionSpecialDetailItemResult.
     */
    @Key
    public PromotionSpecialDetailItemResult[] promotionSpecialDetailItemResults;

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array and otherwise each item's own
        // toString, so two items give "[PromotionSpecialDetailItemResult{...},
        // PromotionSpecialDetailItemResult{...}]".
        return "PromotionSpecialDetailResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", page=" + page +
                ", totalPage=" + totalPage +
                ", pageSize=" + pageSize +
                ", total=" + total +
                ", promotionSpecialDetailItemResults=" + Arrays.toString(promotionSpecialDetailItemResults) +
                '}';
    }
}
