/*
 * Models the top-level cart reply: a result code and message, a total and store branding, a card
 * id and points details, parallel present-money and voucher-money blocks, a nested
 * CartVoucherResult and the array of CartItemResult groups. The Google HTTP client's JSON parser
 * fills each @Key field and builds the nested object and arrays from the matching keys. The class
 * holds no logic beyond accessors and toString, and consumers walk from here down into
 * cartItemResults and then into each group's product and promotion arrays.
 */
package com.elrelio.chaokuai.chaokuai.model.json.cart;

import com.google.api.client.util.Key;

import java.math.BigDecimal;
import java.util.Arrays;

public class CartResult {
    @Key
    private int resultCode;
    @Key
    private String resultMsg;
    /**
     * Money uses BigDecimal so amounts keep their exact decimal digits. A missing key leaves null
     * rather than zero, so a caller must check for null before doing arithmetic.
     */
    @Key
    private BigDecimal totalMoney;
    @Key
    private String marketBrand;
    @Key
    private String marketBrandLogoUrl;
    @Key
    private String marketName;
    /**
     * cardId is a long while the counters are ints, so it can hold values beyond the int range.
     */
    @Key
    private long cardId; //会员卡id
    @Key
    private int increasedMark; //可回馈的积分
    @Key
    private String hintOfNoMark; //对无可回馈积分的描述

    /**
     * hasPresentMoney is a separate flag from presentMoney, and nothing here checks that they
     * agree. Read the flag before using the amount, which may be null.
     */
    @Key
    private boolean hasPresentMoney;
    @Key
    private BigDecimal presentMoney;
    @Key
    private String presentStr;
    @Key
    private String globalPresentStr;

    /**
     * The voucher block mirrors the present-money block with a flag, a BigDecimal amount and a
     * display string, and adds the nested cartVoucherResult, whose own voucherMoney is a String.
     */
    @Key
    private boolean hasVoucherMoney;
    @Key
    private BigDecimal voucherMoney;
    @Key
    private String voucherStr;
    /**
     * The parser builds this nested object from a JSON object under the matching key, and it stays
     * null when the key is absent.
     */
    @Key
    private CartVoucherResult cartVoucherResult;

    @Key
    private CartItemResult[] cartItemResults;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getMarketBrand() {
        return marketBrand;
    }

    public void setMarketBrand(String marketBrand) {
        this.marketBrand = marketBrand;
    }

    public String getMarketBrandLogoUrl() {
        return marketBrandLogoUrl;
    }

    public void setMarketBrandLogoUrl(String marketBrandLogoUrl) {
        this.marketBrandLogoUrl = marketBrandLogoUrl;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public int getIncreasedMark() {
        return increasedMark;
    }

    public void setIncreasedMark(int increasedMark) {
        this.increasedMark = increasedMark;
    }

    public String getHintOfNoMark() {
        return hintOfNoMark;
    }

    public void setHintOfNoMark(String hintOfNoMark) {
        this.hintOfNoMark = hintOfNoMark;
    }

    /**
     * The getter uses the JavaBeans is-prefix on a boolean field named hasPresentMoney, which
     * produces the doubled name.
     */
    public boolean isHasPresentMoney() {
        return hasPresentMoney;
    }

    public void setHasPresentMoney(boolean hasPresentMoney) {
        this.hasPresentMoney = hasPresentMoney;
    }

    public BigDecimal getPresentMoney() {
        return presentMoney;
    }

    public void setPresentMoney(BigDecimal presentMoney) {
        this.presentMoney = presentMoney;
    }

    public String getPresentStr() {
        return presentStr;
    }

    public void setPresentStr(String presentStr) {
        this.presentStr = presentStr;
    }

    public String getGlobalPresentStr() {
        return globalPresentStr;
    }

    public void setGlobalPresentStr(String globalPresentStr) {
        this.globalPresentStr = globalPresentStr;
    }

    public boolean isHasVoucherMoney() {
        return hasVoucherMoney;
    }

    public void setHasVoucherMoney(boolean hasVoucherMoney) {
        this.hasVoucherMoney = hasVoucherMoney;
    }

    public BigDecimal getVoucherMoney() {
        return voucherMoney;
    }

    public void setVoucherMoney(BigDecimal voucherMoney) {
        this.voucherMoney = voucherMoney;
    }

    public String getVoucherStr() {
        return voucherStr;
    }

    public void setVoucherStr(String voucherStr) {
        this.voucherStr = voucherStr;
    }

    public CartVoucherResult getCartVoucherResult() {
        return cartVoucherResult;
    }

    public void setCartVoucherResult(CartVoucherResult cartVoucherResult) {
        this.cartVoucherResult = cartVoucherResult;
    }

    public CartItemResult[] getCartItemResults() {
        return cartItemResults;
    }

    public void setCartItemResults(CartItemResult[] cartItemResults) {
        this.cartItemResults = cartItemResults;
    }

    @Override
    public String toString() {
        return "CartResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", totalMoney=" + totalMoney +
                ", marketBrand='" + marketBrand + '\'' +
                ", marketBrandLogoUrl='" + marketBrandLogoUrl + '\'' +
                ", marketName='" + marketName + '\'' +
                ", cardId=" + cardId +
                ", increasedMark=" + increasedMark +
                ", hintOfNoMark='" + hintOfNoMark + '\'' +
                ", hasPresentMoney=" + hasPresentMoney +
                ", presentMoney=" + presentMoney +
                ", presentStr='" + presentStr + '\'' +
                ", globalPresentStr='" + globalPresentStr + '\'' +
                ", hasVoucherMoney=" + hasVoucherMoney +
                ", voucherMoney=" + voucherMoney +
                ", voucherStr='" + voucherStr + '\'' +
                ", cartVoucherResult=" + cartVoucherResult +
                ", cartItemResults=" + Arrays.toString(cartItemResults) +
                '}';
    }
}
