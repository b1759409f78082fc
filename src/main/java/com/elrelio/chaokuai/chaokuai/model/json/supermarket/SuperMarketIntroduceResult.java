/*
 * Holds the introduction of a supermarket: name, address, brand, phone and opening time, plus bus
 * information, all parsed from JSON through @Key.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

/**
 * 商超介绍
 */
public class SuperMarketIntroduceResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public String name;

    @Key
    public String detailAddr;

    @Key
    public String brandName;

    @Key
    public String phone;

    @Key
    public String dutyTime;

    /**
     * Each element is a full SuperMarketBusResult with its own resultCode and resultMsg. The bus
     * data therefore nests three levels deep: the bus result, then the line detail, then the stop
     * times per line number.
     */
    @Key
    public SuperMarketBusResult[] superMarketBusResults;

    @Override
    public String toString() {
        return "SuperMarketIntroduceResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", name='" + name + '\'' +
                ", detailAddr='" + detailAddr + '\'' +
                ", brandName='" + brandName + '\'' +
                ", phone='" + phone + '\'' +
                ", dutyTime='" + dutyTime + '\'' +
                ", superMarketBusResults=" + Arrays.toString(superMarketBusResults) +
                '}';
    }
}
