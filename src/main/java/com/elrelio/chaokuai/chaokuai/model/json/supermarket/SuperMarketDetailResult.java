/*
 * Holds the full detail of one supermarket store: identity, brand, rating and three marks,
 * address, phone, opening time, three bag codes and a review array with a total count, all filled
 * from JSON through @Key. The reviews reuse SuperMarketReviewItemResult, the same item type that
 * the paged SuperMarketReviewResult uses.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class SuperMarketDetailResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public String logoUrl;

    @Key
    public String brandName;

    @Key
    public long brandId;

    @Key
    public String name;

    /**
     * The float fields rating and mark1 to mark3 read as 0.0 when their keys are missing.
     */
    @Key
    public float rating;

    @Key
    public float mark1;

    @Key
    public float mark2;

    @Key
    public float mark3;

    @Key
    public String detailAddr;

    @Key
    public String phone;

    @Key
    public String dutyTime;

    /**
     * The three bag codes are plain strings, and SuperMarketSelectItemResult carries the same
     * three fields.
     */
    @Key
    public String smallBagCode;

    @Key
    public String mediumBagCode;

    @Key
    public String bigBagCode;

    /**
     * reviewTotalCount is a count reported by the server and kept apart from the array, and
     * nothing here ties it to the length of superMarketReviewItemResults.
     */
    @Key
    public int reviewTotalCount;

    @Key
    public SuperMarketReviewItemResult[] superMarketReviewItemResults;

    @Override
    public String toString() {
        return "SuperMarketDetailResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", brandName='" + brandName + '\'' +
                ", brandId=" + brandId +
                ", name='" + name + '\'' +
                ", rating=" + rating +
                ", mark1=" + mark1 +
                ", mark2=" + mark2 +
                ", mark3=" + mark3 +
                ", detailAddr='" + detailAddr + '\'' +
                ", phone='" + phone + '\'' +
                ", dutyTime='" + dutyTime + '\'' +
                ", smallBagCode='" + smallBagCode + '\'' +
                ", mediumBagCode='" + mediumBagCode + '\'' +
                ", bigBagCode='" + bigBagCode + '\'' +
                ", reviewTotalCount=" + reviewTotalCount +
                ", superMarketReviewItemResults=" + Arrays.toString(superMarketReviewItemResults) +
                '}';
    }
}
