/*
 * Holds one bus line near a supermarket: its name, its type, its stop names and its stop times per
 * line, parsed from JSON through @Key and nested inside SuperMarketBusResult.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class SuperMarketBusDetailResult {

    @Key
    public String lineName;

    @Key
    public String lineType;

    /**
     * The stop names are plain strings, and the times sit separately in
     * superMarketBusStopTimeResults.
     */
    @Key
    public String[] stops;

    @Key
    public SuperMarketBusStopTimeResult[] superMarketBusStopTimeResults;

    @Override
    public String toString() {
        return "SuperMarketBusItemResult{" +
                "lineName='" + lineName + '\'' +
                ", lineType='" + lineType + '\'' +
                ", stops='" + Arrays.toString(stops) + '\'' +
                ", SuperMarketBusStopTimeResult='" + Arrays.toString(superMarketBusStopTimeResults) +
                '\'' + '}';
    }
}
