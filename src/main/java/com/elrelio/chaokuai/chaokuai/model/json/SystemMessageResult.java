/*
 * One page of system messages: the status code and message, the page counters (page, totalPage,
 * pageSize, total) and the SystemMessageItemResult array for that page, each field filled from the
 * JSON key of the same name.
 */
package com.elrelio.chaokuai.chaokuai.model.json;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class SystemMessageResult {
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

    @Key
    public SystemMessageItemResult[] systemMessageItemResults;

    /**
     * Arrays.toString prints an unset array as null.
     */
    @Override
    public String toString() {
        return "SystemMessageResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", page=" + page +
                ", totalPage=" + totalPage +
                ", pageSize=" + pageSize +
                ", total=" + total +
                ", systemMessageItemResults=" + Arrays.toString(systemMessageItemResults) +
                '}';
    }
}
