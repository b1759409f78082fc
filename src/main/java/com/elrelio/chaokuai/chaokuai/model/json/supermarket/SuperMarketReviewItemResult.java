/*
 * Holds one review of a store together with the shop's reply state, filled from JSON through @Key.
 * Arrays of these appear in SuperMarketDetailResult and SuperMarketReviewResult.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

/**
 * 商家评论详细信息，单条
 */
public class SuperMarketReviewItemResult {

    @Key
    public String name;

    @Key
    public String url;

    /**
     * at and replyAt are longs copied as they are sent, and a missing key leaves 0.
     */
    @Key
    public long at;

    @Key
    public float mark;

    @Key
    public String content;

    /**
     * replied and replyRead are separate flags, and nothing here ties the reply fields to them.
     */
    @Key
    public boolean replied;

    @Key
    public String replyTitle;

    @Key
    public String replyContent;

    @Key
    public long replyAt;

    @Key
    public boolean replyRead;

    @Override
    public String toString() {
        return "SuperMarketReviewItemResult{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", at=" + at +
                ", mark=" + mark +
                ", content='" + content + '\'' +
                ", replied=" + replied +
                ", replyTitle='" + replyTitle + '\'' +
                ", replyContent='" + replyContent + '\'' +
                ", replyAt=" + replyAt +
                ", replyRead=" + replyRead +
                '}';
    }
}
