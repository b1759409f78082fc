/*
 * Holds the response for a store selection list: result code, message and an array of
 * SuperMarketSelectItemResult, each parsed from JSON through @Key. toString prints the items
 * through Arrays.toString.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class SuperMarketSelectResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public SuperMarketSelectItemResult[] superMarketSelectItemResults;

    @Override
    public String toString() {
        return "SuperMarketSelectResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", superMarketSelectItemResults=" + Arrays.toString(superMarketSelectItemResults) +
                '}';
    }
}
