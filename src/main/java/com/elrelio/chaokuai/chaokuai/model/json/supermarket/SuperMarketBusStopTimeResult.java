/*
 * Holds the stop times for one line number, both filled from JSON through @Key and kept as raw
 * strings.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class SuperMarketBusStopTimeResult {

    @Key
    public String lineNumber;

    @Key
    public String[] stopTimes;

    @Override
    public String toString() {
        // lineNumber is printed without quotes, unlike the other string fields in these classes.
        return "SuperMarketBusStopTimeResult{" +
                "lineNumber=" + lineNumber +
                ",stopTimes=" + Arrays.toString(stopTimes) +
                '}';
    }
}
