/*
 * One voucher in a list page, filled by key name from JSON: its id, market name, brand and logo,
 * the valid and used flags, a validity period string, and money and expectedMoney as strings.
 */
package com.elrelio.chaokuai.chaokuai.model.json;

import com.google.api.client.util.Key;

public class VoucherItemResult {

    @Key
    public String logoUrl;

    @Key
    public long voucherId;

    @Key
    public String marketName;

    @Key
    public String marketBrand;

    @Key
    public boolean valid;

    @Key
    public boolean used;

    @Key
    public String validPeriod;

    @Key
    public String money;

    @Key
    public String expectedMoney;

    /**
     * Logs voucherId under the label voucherPlanId, so that is the text to search for in log
     * output.
     */
    @Override
    public String toString() {
        return "VoucherItemResult{" +
                "logoUrl='" + logoUrl + '\'' +
                ", voucherPlanId=" + voucherId +
                ", marketName='" + marketName + '\'' +
                ", marketBrand='" + marketBrand + '\'' +
                ", valid=" + valid +
                ", used=" + used +
                ", validPeriod='" + validPeriod + '\'' +
                ", money='" + money + '\'' +
                ", expectedMoney='" + expectedMoney + '\'' +
                '}';
    }
}
