/*
 * Models the voucher detail nested inside a cart reply: one boolean flag and four text fields,
 * each bound from JSON by @Key field name. The amount, the threshold and the validity are kept as
 * display strings rather than as numbers or dates.
 */
package com.elrelio.chaokuai.chaokuai.model.json.cart;

import com.google.api.client.util.Key;

public class CartVoucherResult {
    /**
     * Defaults to false unless the parser sets it, so an absent key reads the same as an explicit
     * false.
     */
    @Key
    private boolean presentVoucher;
    @Key
    private String voucherPromotion;
    @Key
    private String voucherValidDate;
    /**
     * This is a String, unlike the BigDecimal voucherMoney on CartResult, so arithmetic needs an
     * explicit parse that can fail on non-numeric text.
     */
    @Key
    private String voucherMoney;
    @Key
    private String voucherThreshold;

    public boolean isPresentVoucher() {
        return presentVoucher;
    }

    public void setPresentVoucher(boolean presentVoucher) {
        this.presentVoucher = presentVoucher;
    }

    public String getVoucherPromotion() {
        return voucherPromotion;
    }

    public void setVoucherPromotion(String voucherPromotion) {
        this.voucherPromotion = voucherPromotion;
    }

    public String getVoucherValidDate() {
        return voucherValidDate;
    }

    public void setVoucherValidDate(String voucherValidDate) {
        this.voucherValidDate = voucherValidDate;
    }

    public String getVoucherMoney() {
        return voucherMoney;
    }

    public void setVoucherMoney(String voucherMoney) {
        this.voucherMoney = voucherMoney;
    }

    public String getVoucherThreshold() {
        return voucherThreshold;
    }

    public void setVoucherThreshold(String voucherThreshold) {
        this.voucherThreshold = voucherThreshold;
    }

    @Override
    public String toString() {
        return "CartVoucherResult{" +
                "presentVoucher=" + presentVoucher +
                ", voucherPromotion='" + voucherPromotion + '\'' +
                ", voucherValidDate='" + voucherValidDate + '\'' +
                ", voucherMoney='" + voucherMoney + '\'' +
                ", voucherThreshold='" + voucherThreshold + '\'' +
                '}';
    }
}
