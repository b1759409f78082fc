/*
 * One page of vouchers from a list response: status code and message, the page, totalPage,
 * pageSize and total counters, and the VoucherItemResult array for the page. toString prints that
 * array element by element through Arrays.toString.
 */
package com.elrelio.chaokuai.chaokuai.model.json;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class VoucherResult {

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
    public VoucherItemResult[] voucherItemResults;

    @Override
    public String toString() {
        return "VoucherResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", page=" + page +
                ", totalPage=" + totalPage +
                ", pageSize=" + pageSize +
                ", total=" + total +
                ", voucherItemResults=" + Arrays.toString(voucherItemResults) +
                '}';
    }
}
