/*
 * Models a short reply of result code, message and name, bound from JSON by @Key and read directly
 * through public fields because the class has no accessors.
 */
package com.elrelio.chaokuai.chaokuai.model.json.product;

import com.google.api.client.util.Key;

public class SpecialProductResult {
    @Key
    public int resultCode;
    @Key
    public String resultMsg;
    @Key
    public String name;

    @Override
    public String toString() {
        return "SpecialProductResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
