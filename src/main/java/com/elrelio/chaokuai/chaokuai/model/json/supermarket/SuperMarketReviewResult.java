/*
 * Holds one page of store reviews: result code, message, page counters and the
 * SuperMarketReviewItemResult array, filled from JSON through @Key.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

/**
 * 商家评论详细信息
 */
public class SuperMarketReviewResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    /**
     * The paging ints default to 0 when absent. Whether page counts from 0 or 1 is decided by the
     * server, not here.
     */
    @Key
    public int page;

    @Key
    public int totalPage;

    @Key
    public int pageSize;

    @Key
    public int total;

    @Key
    public SuperMarketReviewItemResult[] superMarketReviewItemResults;

    @Override
    public String toString() {
        return "SuperMarketReviewResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", page=" + page +
                ", totalPage=" + totalPage +
                ", pageSize=" + pageSize +
                ", total=" + total +
                ", superMarketReviewItemResults=" + Arrays.toString(superMarketReviewItemResults) +
                '}';
    }
}
