/*
 * Holds one product of an expanded promotion as parsed from JSON. The Google HTTP client parser
 * fills each public @Key field from the JSON key of the same name, and toString only formats the
 * fields for logs.
 */
package com.elrelio.chaokuai.chaokuai.model.json.promotion;

import com.google.api.client.util.Key;

/**
 * 促销展开后的具体商品
 */
public class PromotionSpecialDetailItemResult {

    @Key
    public String productCode;

    @Key
    public String productName;

    @Key
    public String iconUrl;

    /**
     * The prices stay strings exactly as the JSON sends them, since nothing here parses them as
     * numbers.
     */
    @Key
    public String price;

    @Key
    public String extPrice;

    @Key
    public String specialPrice;

    @Key
    public String unit;

    @Override
    public String toString() {
        return "PromotionSpecialDetailItemResult{" +
                "productCode='" + productCode + '\'' +
                ", productName='" + productName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", price='" + price + '\'' +
                ", extPrice='" + extPrice + '\'' +
                ", specialPrice='" + specialPrice + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }
}
