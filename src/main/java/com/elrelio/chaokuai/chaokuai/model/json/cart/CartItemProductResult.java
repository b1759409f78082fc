package com.elrelio.chaokuai.chaokuai.model.json.cart;

import com.google.api.client.util.Key;

import java.math.BigDecimal;

/**
 * One product row of a priced cart group. Money is BigDecimal; cnt is a whole count, weight is
 * set for products sold by weight.
 */
public class CartItemProductResult {

    @Key
    private String productCode;

    @Key
    private String imgUrl;

    @Key
    private String name;

    /**
     * How the product is sold: "W" by weight, "Q" by quantity, or another code such as "S";
     * callers compare it ignoring case.
     */
    @Key
    private String pluType;

    @Key
    private int cnt;

    @Key
    private BigDecimal weight;

    @Key
    private String unit;

    /**
     * Unit price.
     */
    @Key
    private BigDecimal price;

    /**
     * Price of the whole row (all units).
     */
    @Key
    private BigDecimal totalPrice;

    @Key
    private boolean editable;

    @Key
    private boolean special;

    /**
     * Greater than 0: the most that may be bought; less than 0: no more may be added; 0: no
     * limit.
     */
    @Key
    private int limitQty;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPluType() {
        return pluType;
    }

    public void setPluType(String pluType) {
        this.pluType = pluType;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public int getLimitQty() {
        return limitQty;
    }

    public void setLimitQty(int limitQty) {
        this.limitQty = limitQty;
    }

    @Override
    public String toString() {
        return "CartItemProductResult{" +
                "productCode='" + productCode + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", name='" + name + '\'' +
                ", pluType='" + pluType + '\'' +
                ", cnt=" + cnt +
                ", weight=" + weight +
                ", unit='" + unit + '\'' +
                ", price=" + price +
                ", totalPrice=" + totalPrice +
                ", editable=" + editable +
                ", special=" + special +
                ", limitQty=" + limitQty +
                '}';
    }
}
