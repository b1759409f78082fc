/*
 * Holds the details of a card the user already holds. It repeats the brand, image and text fields
 * of SuperMarketCardDetailBindResult and adds cardNo, cardMark and createdAt, each parsed from
 * JSON through @Key.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketCardDetailResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public String cardImgUrl;

    @Key
    public String marketBrand;

    @Key
    public String cardNo;

    /**
     * cardMark is a string here, while SuperMarketCardMeItemResult carries an int mark.
     */
    @Key
    public String cardMark;

    /**
     * createdAt is a long copied as the JSON sends it. This class fixes no unit for it, and a
     * missing key leaves 0.
     */
    @Key
    public long createdAt;

    @Key
    public String marketDetailIntro;

    @Key
    public String memberRight;

    @Key
    public String markRule;

    @Override
    public String toString() {
        return "SuperMarketCardDetailResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", cardImgUrl='" + cardImgUrl + '\'' +
                ", marketBrand='" + marketBrand + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardMark='" + cardMark + '\'' +
                ", createdAt=" + createdAt +
                ", marketDetailIntro='" + marketDetailIntro + '\'' +
                ", memberRight='" + memberRight + '\'' +
                ", markRule='" + markRule + '\'' +
                '}';
    }
}
