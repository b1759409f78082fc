/*
 * One past book in a history list: market logo, brand and detail name, an at value, bookId and
 * bookNo, the total and refunding amounts as BigDecimal, and a status code. Fields are public and
 * filled by JSON key name.
 */
package com.elrelio.chaokuai.chaokuai.model.json.book;

import com.google.api.client.util.Key;

import java.math.BigDecimal;

public class BookHistoryDetailItemResult {

    @Key
    public String marketLogoUrl;

    @Key
    public String marketBrandName;

    @Key
    public String marketDetailName;

    @Key
    public long at;

    @Key
    public long bookId;

    @Key
    public String bookNo;

    /**
     * BigDecimal keeps money exact; compare amounts with compareTo, since equals also checks
     * scale, so 1.0 and 1.00 are not equal.
     */
    @Key
    public BigDecimal refundingMoney;

    @Key
    public BigDecimal totalMoney;

    @Key
    public int status;

    @Override
    public String toString() {
        return "BookHistoryDetailItemResult{" +
                "marketLogoUrl='" + marketLogoUrl + '\'' +
                ", marketBrandName='" + marketBrandName + '\'' +
                ", marketDetailName='" + marketDetailName + '\'' +
                ", at=" + at +
                ", bookId=" + bookId +
                ", bookNo='" + bookNo + '\'' +
                ", refundingMoney=" + refundingMoney +
                ", totalMoney=" + totalMoney +
                ", status=" + status +
                '}';
    }
}
