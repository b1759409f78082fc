/*
 * Models one group of entries inside a cart reply: its product and promotion arrays and two prices
 * are filled from JSON through @Key, while editable is left for calling code to set after parsing.
 */
package com.elrelio.chaokuai.chaokuai.model.json.cart;

import com.google.api.client.util.Key;

import java.math.BigDecimal;
import java.util.Arrays;

public class CartItemResult {
    /**
     * An array field stays null when its key is absent, and the getters return this same array
     * instance, so a caller's edits change this object.
     */
    @Key
    private CartItemProductResult[] cartItemProductResults;
    @Key
    private BigDecimal totalPrice;
    @Key
    private BigDecimal combinedPrice;
    @Key
    private CartItemPromotionResult[] cartItemPromotionResults;
    public boolean editable; //不需要解析，赋值即可

    public CartItemProductResult[] getCartItemProductResults() {
        return cartItemProductResults;
    }

    public void setCartItemProductResults(CartItemProductResult[] cartItemProductResults) {
        this.cartItemProductResults = cartItemProductResults;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public BigDecimal getCombinedPrice() {
        return combinedPrice;
    }

    public void setCombinedPrice(BigDecimal combinedPrice) {
        this.combinedPrice = combinedPrice;
    }

    public CartItemPromotionResult[] getCartItemPromotionResults() {
        return cartItemPromotionResults;
    }

    public void setCartItemPromotionResults(CartItemPromotionResult[] cartItemPromotionResults) {
        this.cartItemPromotionResults = cartItemPromotionResults;
    }

    @Override
    public String toString() {
        return "CartItemResult{" +
                "cartItemProductResults=" + Arrays.toString(cartItemProductResults) +
                ", totalPrice=" + totalPrice +
                ", combinedPrice=" + combinedPrice +
                ", cartItemPromotionResults=" + Arrays.toString(cartItemPromotionResults) +
                '}';
    }
}
