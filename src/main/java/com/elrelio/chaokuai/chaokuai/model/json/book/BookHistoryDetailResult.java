/*
 * History detail response: status code and message, a groupNo and the BookHistoryDetailItemResult
 * array, each filled from the JSON key of the same name. toString prints the array through
 * Arrays.toString, so an unset array shows as null.
 */
package com.elrelio.chaokuai.chaokuai.model.json.book;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class BookHistoryDetailResult {
    @Key
    public int resultCode;
    @Key
    public String resultMsg;

    @Key
    public int groupNo;

    @Key
    public BookHistoryDetailItemResult[] bookHistoryDetailItemResults;

    @Override
    public String toString() {
        return "BookHistoryDetailResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", groupNo=" + groupNo +
                ", bookHistoryDetailItemResults=" + Arrays.toString(bookHistoryDetailItemResults) +
                '}';
    }
}
