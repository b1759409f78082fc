/*
 * Parses the detail response for one voucher: status, market logo and brand, the voucher and
 * threshold amounts, and the validity start and end, all kept as strings exactly as sent, plus a
 * description and two flags, picked and allowPick. Fields are public and filled from the JSON key
 * of the same name.
 */
package com.elrelio.chaokuai.chaokuai.model.json;

import com.google.api.client.util.Key;

public class VoucherDetailResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public String logoUrl;

    @Key
    public String marketBrand;

    /**
     * Amounts are strings, so any arithmetic needs parsing first.
     */
    @Key
    public String voucherMoney;

    @Key
    public String thresholdMoney;

    @Key
    public String voucherValidStartAt;

    @Key
    public String voucherValidEndAt;

    @Key
    public String descript;

    @Key
    public boolean picked;

    @Key
    public boolean allowPick;

    @Override
    public String toString() {
        return "VoucherDetailResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", marketBrand='" + marketBrand + '\'' +
                ", voucherMoney='" + voucherMoney + '\'' +
                ", thresholdMoney='" + thresholdMoney + '\'' +
                ", voucherValidStartAt='" + voucherValidStartAt + '\'' +
                ", voucherValidEndAt='" + voucherValidEndAt + '\'' +
                ", descript='" + descript + '\'' +
                ", picked=" + picked +
                ", allowPick=" + allowPick +
                '}';
    }
}
