/*
 * Holds one book as returned by the server: its market (id, name, brand, logo URL), its no, a
 * status code, flags, creation time, card, money totals and mark data, a running number, and the
 * cart lines and payment records that belong to it. Every field is private with @Key, so the JSON
 * parser fills it by key name while the getters and setters serve the rest of the app. Present
 * money and voucher money each come as a has-flag plus an amount. toString lists every field and
 * expands both arrays for logs.
 */
package com.elrelio.chaokuai.chaokuai.model.json.book;

import com.google.api.client.util.Key;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemResult;

import java.math.BigDecimal;
import java.util.Arrays;

public class BookItemResult {

    @Key
    private long marketId;

    @Key
    private String marketName;

    @Key
    private String marketBrand;

    @Key
    private String marketLogoUrl;

    @Key
    private String no;

    /**
     * Uses the same codes 1 to 7 as the BOOK_STATUS_ constants in BookResult, so 5 is
     * BOOK_STATUS_REFUNDING and 7 is BOOK_STATUS_CLOSED; compare against those constants rather
     * than bare numbers.
     */
    @Key
    private int status;// * 1 待付款  * 2 待确认  * 3 待评价  * 4 已成功 *5 退款中 *6 已退款 *7 已关闭

    /**
     * checked and locked are plain flags from the JSON; this class only stores and returns them
     * and attaches no logic to either.
     */
    @Key
    private boolean checked;

    /**
     * A raw long from the JSON key createdAt; no unit or conversion is applied in this class.
     */
    @Key
    private long createdAt;

    @Key
    private boolean locked;

    @Key
    private long cardId;

    @Key
    private String cardNo;

    // 总金额
    @Key
    private BigDecimal totalMoney;

    /**
     * increasedMark is a plain int and hintOfNoMark a separate string; this class derives neither
     * one from the other.
     */
    @Key
    private int increasedMark;

    @Key
    private String hintOfNoMark;

    /**
     * 是否有礼金支付
     */
    @Key
    private boolean hasPresentMoney;

    /**
     * 礼金支付数额
     */
    @Key
    private BigDecimal presentMoney;

    /**
     * 是否有充值金支付
     */
    @Key
    private boolean hasVoucherMoney;

    /**
     * 充值金支付数额
     */
    @Key
    private BigDecimal voucherMoney;

    /**
     * Kept as a String, so leading zeros or letters in the value stay exactly as sent.
     */
    @Key
    private String runningNumber;

    /**
     * The getters return these arrays themselves, not copies, so a caller that changes an element
     * changes this object.
     */
    @Key
    private CartItemResult[] cartItemResults;

    @Key
    private BookItemPayResult[] bookItemPayResults;

    public long getMarketId() {
        return marketId;
    }

    public void setMarketId(long marketId) {
        this.marketId = marketId;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getMarketBrand() {
        return marketBrand;
    }

    public void setMarketBrand(String marketBrand) {
        this.marketBrand = marketBrand;
    }

    public String getMarketLogoUrl() {
        return marketLogoUrl;
    }

    public void setMarketLogoUrl(String marketLogoUrl) {
        this.marketLogoUrl = marketLogoUrl;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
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

    public String getRunningNumber() {
        return runningNumber;
    }

    public void setRunningNumber(String runningNumber) {
        this.runningNumber = runningNumber;
    }

    public BookItemPayResult[] getBookItemPayResults() {
        return bookItemPayResults;
    }

    public void setBookItemPayResults(BookItemPayResult[] bookItemPayResults) {
        this.bookItemPayResults = bookItemPayResults;
    }

    public CartItemResult[] getCartItemResults() {
        return cartItemResults;
    }

    public void setCartItemResults(CartItemResult[] cartItemResults) {
        this.cartItemResults = cartItemResults;
    }

    /**
     * Prints bookItemPayResults before cartItemResults, the reverse of field order; both go
     * through Arrays.toString, which shows null for an unset array.
     */
    @Override
    public String toString() {
        return "BookItemResult{" +
                "marketId=" + marketId +
                ", marketName='" + marketName + '\'' +
                ", marketBrand='" + marketBrand + '\'' +
                ", marketLogoUrl='" + marketLogoUrl + '\'' +
                ", no='" + no + '\'' +
                ", status=" + status +
                ", checked=" + checked +
                ", createdAt=" + createdAt +
                ", locked=" + locked +
                ", cardId=" + cardId +
                ", cardNo='" + cardNo + '\'' +
                ", totalMoney=" + totalMoney +
                ", increasedMark=" + increasedMark +
                ", hintOfNoMark='" + hintOfNoMark + '\'' +
                ", hasPresentMoney=" + hasPresentMoney +
                ", presentMoney=" + presentMoney +
                ", hasVoucherMoney=" + hasVoucherMoney +
                ", voucherMoney=" + voucherMoney +
                ", runningNumber='" + runningNumber + '\'' +
                ", bookItemPayResults=" + Arrays.toString(bookItemPayResults) +
                ", cartItemResults=" + Arrays.toString(cartItemResults) +
                '}';
    }
}
