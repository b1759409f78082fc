/*
 * Holds a minimal response with only a result code and message, parsed from JSON through @Key,
 * with toString for logs.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketCardResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Override
    public String toString() {
        return "SuperMarketCardResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}
