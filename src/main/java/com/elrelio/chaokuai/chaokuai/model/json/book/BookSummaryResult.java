/*
 * Holds a parsed JSON reply made of a result code, a message and four integer counters. The Google
 * HTTP client's JSON parser fills each @Key field by matching the field name to a JSON key, and
 * callers read the values through plain getters.
 */
package com.elrelio.chaokuai.chaokuai.model.json.book;

import com.google.api.client.util.Key;

public class BookSummaryResult {
    /**
     * resultCode and resultMsg arrive together, but nothing here interprets either value, so any
     * success check is left to the caller.
     */
    @Key
    private int resultCode;
    @Key
    private String resultMsg;
    @Key
    private int unpayed;
    /**
     * The counters are primitive ints, so a field keeps Java's default of 0 unless the parser sets
     * it, and a missing key looks the same as a real zero.
     */
    @Key
    private int unconfirmed;
    @Key
    private int toBeReviewed;
    @Key
    private int refunding;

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

    public int getUnpayed() {
        return unpayed;
    }

    public void setUnpayed(int unpayed) {
        this.unpayed = unpayed;
    }

    public int getUnconfirmed() {
        return unconfirmed;
    }

    public void setUnconfirmed(int unconfirmed) {
        this.unconfirmed = unconfirmed;
    }

    public int getToBeReviewed() {
        return toBeReviewed;
    }

    public void setToBeReviewed(int toBeReviewed) {
        this.toBeReviewed = toBeReviewed;
    }

    public int getRefunding() {
        return refunding;
    }

    public void setRefunding(int refunding) {
        this.refunding = refunding;
    }

    @Override
    public String toString() {
        return "BookSummaryResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", unpayed=" + unpayed +
                ", unconfirmed=" + unconfirmed +
                ", toBeReviewed=" + toBeReviewed +
                ", refunding=" + refunding +
                '}';
    }
}
