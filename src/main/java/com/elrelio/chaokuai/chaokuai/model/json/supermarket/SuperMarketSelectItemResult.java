/*
 * Holds one store in a selection list: name, ids, logo, brand, contact, location, opening time,
 * distance and bag codes, all filled from JSON through @Key and held in SuperMarketSelectResult.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketSelectItemResult {

    @Key
    public String name;

    /**
     * marketId and brandId are primitive longs, so a missing key gives 0 rather than null.
     */
    @Key
    public long marketId;

    @Key
    public String logoUrl;

    @Key
    public String brandName;

    @Key
    public long brandId;

    @Key
    public String phone;

    @Key
    public String address;

    @Key
    public String city;

    @Key
    public String province;

    @Key
    public String dutyTime;

    /**
     * distance arrives as a string and is not converted, so any unit text stays as the server
     * wrote it.
     */
    @Key
    public String distance;

    /**
     * These are the same three bag code fields as in SuperMarketDetailResult.
     */
    @Key
    public String smallBagCode;

    @Key
    public String mediumBagCode;

    @Key
    public String bigBagCode;

    @Override
    public String toString() {
        return "SuperMarketSelectItemResult{" +
                "name='" + name + '\'' +
                ", marketId=" + marketId +
                ", logoUrl='" + logoUrl + '\'' +
                ", brandName='" + brandName + '\'' +
                ", brandId=" + brandId +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", dutyTime='" + dutyTime + '\'' +
                ", distance='" + distance + '\'' +
                ", smallBagCode='" + smallBagCode + '\'' +
                ", mediumBagCode='" + mediumBagCode + '\'' +
                ", bigBagCode='" + bigBagCode + '\'' +
                '}';
    }
}
