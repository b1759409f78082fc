package com.elrelio.chaokuai.chaokuai.model.json.cart;

import com.google.api.client.util.Key;

/**
 * A promotion applied to a cart group: type 1-5 picks the label picture, descript is the text.
 */
public class CartItemPromotionResult {

    @Key
    private int type;

    @Key
    private String descript;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    @Override
    public String toString() {
        return "CartItemPromotionResult{" +
                "type=" + type +
                ", descript='" + descript + '\'' +
                '}';
    }
}
