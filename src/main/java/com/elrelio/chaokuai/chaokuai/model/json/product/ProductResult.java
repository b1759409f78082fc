/*
 * Models a product lookup reply: a result code and message, one ProductItemResult, an array of
 * ProductPromotionItemResult and one ProductPriceItemResult. The JSON parser builds each nested
 * object or array from the matching @Key field.
 */
package com.elrelio.chaokuai.chaokuai.model.json.product;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class ProductResult {
    @Key
    private int resultCode;
    @Key
    private String resultMsg;
    /**
     * productItemResult and productPriceItemResult expect JSON objects, while
     * productPromotionItemResults expects a JSON array. Any of them is null when its key is
     * absent.
     */
    @Key
    private ProductItemResult productItemResult;
    @Key
    private ProductPromotionItemResult[] productPromotionItemResults;
    @Key
    private ProductPriceItemResult productPriceItemResult;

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

    public ProductItemResult getProductItemResult() {
        return productItemResult;
    }

    public void setProductItemResult(ProductItemResult productItemResult) {
        this.productItemResult = productItemResult;
    }

    /**
     * Returns the parsed array itself, so a caller's changes show through this object.
     */
    public ProductPromotionItemResult[] getProductPromotionItemResults() {
        return productPromotionItemResults;
    }

    public void setProductPromotionItemResults(ProductPromotionItemResult[] productPromotionItemResults) {
        this.productPromotionItemResults = productPromotionItemResults;
    }

    public ProductPriceItemResult getProductPriceItemResult() {
        return productPriceItemResult;
    }

    public void setProductPriceItemResult(ProductPriceItemResult productPriceItemResult) {
        this.productPriceItemResult = productPriceItemResult;
    }

    @Override
    public String toString() {
        return "ProductResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", productItemResult=" + productItemResult +
                ", productPromotionItemResults=" + Arrays.toString(productPromotionItemResults) +
                ", productPriceItemResult=" + productPriceItemResult +
                '}';
    }
}
