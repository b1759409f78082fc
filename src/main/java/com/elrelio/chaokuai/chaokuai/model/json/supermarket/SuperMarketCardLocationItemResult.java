/*
 * Holds one supermarket brand from a location search result, parsed from JSON through @Key; arrays
 * of these sit in SuperMarketCardLocationResult.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

/**
 * 具体Item结构
 */
public class SuperMarketCardLocationItemResult {

    @Key
    public String marketBrandName;

    /**
     * marketBrandId is a primitive long, so a missing key gives 0 rather than null.
     */
    @Key
    public long marketBrandId;

    @Key
    public String logoUrl;

    @Key
    public String marketBrandBriefIntro;

    @Override
    public String toString() {
        return "SuperMarketCardLocationItemResult{" +
                "marketBrandName='" + marketBrandName + '\'' +
                ", marketBrandId=" + marketBrandId +
                ", logoUrl='" + logoUrl + '\'' +
                ", marketBrandBriefIntro='" + marketBrandBriefIntro + '\'' +
                '}';
    }
}
