/*
 * Describes one payment on a book: the pay type code, the amount paid, and the amounts being
 * refunded and already refunded, all as BigDecimal. The four PAY_TYPE_ constants give the known
 * pay type codes; being static and lacking @Key, they are not mapped to JSON. isPayedOnline
 * derives its answer from payType alone.
 */
package com.elrelio.chaokuai.chaokuai.model.json.book;

import com.google.api.client.util.Key;

import java.math.BigDecimal;

public class BookItemPayResult {

    public final static transient int PAY_TYPE_CASH = 0;

    public final static transient int PAY_TYPE_ZHIFUBAO = 1 ;

    public final static transient int PAY_TYPE_YINLIAN =  2;

    public final static transient int PAY_TYPE_WX =  3;

    @Key
    private int payType;

    @Key
    private BigDecimal payedMoney;

    @Key
    private BigDecimal refundingMoney;

    @Key
    private BigDecimal refundedMoney;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public BigDecimal getPayedMoney() {
        return payedMoney;
    }

    public void setPayedMoney(BigDecimal payedMoney) {
        this.payedMoney = payedMoney;
    }

    public BigDecimal getRefundingMoney() {
        return refundingMoney;
    }

    public void setRefundingMoney(BigDecimal refundingMoney) {
        this.refundingMoney = refundingMoney;
    }

    public BigDecimal getRefundedMoney() {
        return refundedMoney;
    }

    public void setRefundedMoney(BigDecimal refundedMoney) {
        this.refundedMoney = refundedMoney;
    }

    /**
     * True for every payType except PAY_TYPE_CASH (0): 3 gives true, 0 gives false, and an
     * unlisted code such as 9 also gives true.
     */
    public boolean isPayedOnline(){
        return payType != PAY_TYPE_CASH;
    }

    @Override
    public String toString() {
        return "BookItemPayResult{" +
                "payType=" + payType +
                ", payedMoney=" + payedMoney +
                ", refundingMoney=" + refundingMoney +
                ", refundedMoney=" + refundedMoney +
                '}';
    }
}
