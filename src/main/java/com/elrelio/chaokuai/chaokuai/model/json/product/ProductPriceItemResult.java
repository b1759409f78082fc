package com.elrelio.chaokuai.chaokuai.model.json.product;

/**
 * Placeholder for ProductResult.productPriceItemResult. The app reads none of its fields, so
 * none are parsed.
 */
public class ProductPriceItemResult {

    /**
     * No fields are declared, so the text carries no values.
     */
    @Override
    public String toString() {
        return "ProductPriceItemResult{}";
    }
}
