/*
 * Holds the details shown for a supermarket card before binding: image URL, brand, introduction,
 * member rights and the markRule text, plus the result code and message, all parsed from JSON
 * through @Key.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

/**
 * 绑卡商超详情
 */
public class SuperMarketCardDetailBindResult {

    /**
     * resultCode defaults to 0 when the key is missing, so callers cannot tell an absent code from
     * an explicit 0.
     */
    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public String cardImgUrl;

    @Key
    public String marketBrand;

    @Key
    public String marketDetailIntro;

    @Key
    public String memberRight;

    @Key
    public String markRule;

    @Override
    public String toString() {
        return "SuperMarketCardDetailBindResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", cardImgUrl='" + cardImgUrl + '\'' +
                ", marketBrand='" + marketBrand + '\'' +
                ", marketDetailIntro='" + marketDetailIntro + '\'' +
                ", memberRight='" + memberRight + '\'' +
                ", markRule='" + markRule + '\'' +
                '}';
    }
}
