/*
 * One per-month summary of book history: a month label string, a monthDate number, the month's
 * total money as a BigDecimal and a total count, each read from the JSON key of the same name.
 */
package com.elrelio.chaokuai.chaokuai.model.json.book;

import com.google.api.client.util.Key;

import java.math.BigDecimal;

public class BookHistoryBriefItemResult {
    @Key
    public String monthStr;
    @Key
    public long monthDate;
    @Key
    public BigDecimal totalMoney;
    @Key
    public int totalCnt;

    @Override
    public String toString() {
        return "BookHistoryBriefItemResult{" +
                "monthStr='" + monthStr + '\'' +
                ", monthDate=" + monthDate +
                ", totalMoney=" + totalMoney +
                ", totalCnt=" + totalCnt +
                '}';
    }
}
