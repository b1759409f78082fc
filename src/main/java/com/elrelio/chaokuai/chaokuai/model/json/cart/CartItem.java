package com.elrelio.chaokuai.chaokuai.model.json.cart;

/**
 * One row of the local cart table (cart_items): a product or bag barcode, when it was added
 * (epoch ms) and how many. Not parsed from JSON.
 */
public class CartItem {

    private long id;

    private String code;

    private long at;

    private int cnt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getAt() {
        return at;
    }

    public void setAt(long at) {
        this.at = at;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    @Override
    public String toString() {
        return "CartItem{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", at=" + at +
                ", cnt=" + cnt +
                '}';
    }
}
