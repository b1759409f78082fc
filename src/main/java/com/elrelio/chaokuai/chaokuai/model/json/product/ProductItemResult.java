/*
 * Models one product's details as parsed from JSON: identifying and display text, cnt with its
 * unit, several boolean flags, two integer fields and three BigDecimal prices. Each field is bound
 * by @Key under its own name, and ProductResult embeds one instance as its productItemResult. The
 * accessors only read and write fields, and nothing here derives or checks a value.
 */
package com.elrelio.chaokuai.chaokuai.model.json.product;

import com.google.api.client.util.Key;

import java.math.BigDecimal;

public class ProductItemResult {
    @Key
    private String productCode;
    @Key
    private String imgUrl;
    @Key
    private String name;
    @Key
    private String pluType;
    /**
     * cnt is a BigDecimal, so fractional values survive parsing exactly. It stays null when its
     * key is absent.
     */
    @Key
    private BigDecimal cnt;
    @Key
    private String unit;
    @Key
    private boolean member; //是否针对会员
    @Key
    private boolean special; //是否是特殊商品
    @Key
    private boolean editable;
    /**
     * The field name is also the JSON key, so incoming data must use exactly this casing. The
     * accessors getqRealCount and setqRealCount keep the lowercase q, following JavaBeans naming
     * for a name whose second letter is upper case.
     */
    @Key
    private int qRealCount;
    /**
     * There are three separate BigDecimal prices, and nothing here relates them or picks one. Each
     * stays null when its key is absent.
     */
    @Key
    private BigDecimal extPrice;
    @Key
    private BigDecimal price;
    @Key
    private BigDecimal vip1Price;
    /**
     * limitQty is a primitive int, so it reads 0 unless the parser sets it.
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

    public BigDecimal getCnt() {
        return cnt;
    }

    public void setCnt(BigDecimal cnt) {
        this.cnt = cnt;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getqRealCount() {
        return qRealCount;
    }

    public void setqRealCount(int qRealCount) {
        this.qRealCount = qRealCount;
    }

    public BigDecimal getExtPrice() {
        return extPrice;
    }

    public void setExtPrice(BigDecimal extPrice) {
        this.extPrice = extPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getVip1Price() {
        return vip1Price;
    }

    public void setVip1Price(BigDecimal vip1Price) {
        this.vip1Price = vip1Price;
    }

    public int getLimitQty() {
        return limitQty;
    }

    public void setLimitQty(int limitQty) {
        this.limitQty = limitQty;
    }

    @Override
    public String toString() {
        return "ProductItemResult{" +
                "productCode='" + productCode + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", name='" + name + '\'' +
                ", pluType='" + pluType + '\'' +
                ", cnt=" + cnt +
                ", unit='" + unit + '\'' +
                ", member=" + member +
                ", special=" + special +
                ", editable=" + editable +
                ", qRealCount=" + qRealCount +
                ", extPrice=" + extPrice +
                ", price=" + price +
                ", vip1Price=" + vip1Price +
                ", limitQty=" + limitQty +
                '}';
    }
}
