/*
 * Holds the supermarket brands found by latitude and longitude: result code, message and an array
 * of SuperMarketCardLocationItemResult, all filled from JSON through @Key.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

/**
 * 根据经纬度返回商超集合
 */
public class SuperMarketCardLocationResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public SuperMarketCardLocationItemResult[] superMarketCardLocationItemResults;

    @Override
    public String toString() {
        // Arrays.toString prints each brand item through its own toString, or "null" for a missing
        // array.
        return "SuperMarketCardLocationResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", superMarketCardLocationItemResults=" + Arrays.toString(superMarketCardLocationItemResults) +
                '}';
    }
}
