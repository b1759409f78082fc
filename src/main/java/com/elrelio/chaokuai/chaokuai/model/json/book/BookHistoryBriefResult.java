/*
 * Wraps a status code and message together with an array of BookHistoryBriefItemResult month
 * summaries.
 */
package com.elrelio.chaokuai.chaokuai.model.json.book;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class BookHistoryBriefResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public BookHistoryBriefItemResult[] bookHistoryBriefItemResults;

    /**
     * Log output names this class BookHistoryResult and the array bookHistoryItemResults, so
     * search logs for those labels.
     */
    @Override
    public String toString() {
        return "BookHistoryResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", bookHistoryItemResults=" + Arrays.toString(bookHistoryBriefItemResults) +
                '}';
    }
}
