/*
 * Wraps the bus lines in a response: a result code and message plus an array of
 * SuperMarketBusDetailResult, each parsed from JSON through @Key. SuperMarketIntroduceResult
 * carries an array of these.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class SuperMarketBusResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public SuperMarketBusDetailResult[] superMarketBusDetailResults;

    @Override
    public String toString() {
        return "SuperMarketBusResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", superMarketBusDetailResults=" + Arrays.toString(superMarketBusDetailResults) +
                '}';
    }
}
