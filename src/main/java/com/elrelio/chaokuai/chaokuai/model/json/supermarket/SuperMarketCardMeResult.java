/*
 * Holds the response listing the user's cards: result code, message and an array of
 * SuperMarketCardMeItemResult, each parsed from JSON through @Key.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

/**
 * 返回商超卡集合
 */
public class SuperMarketCardMeResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public SuperMarketCardMeItemResult[] superMarketCardMeItemResults;

    @Override
    public String toString() {
        // The log labels differ from the class and field names, so search logs for
        // "SuperMarketMeResult".
        return "SuperMarketMeResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", superMarketMeItemResults=" + Arrays.toString(superMarketCardMeItemResults) +
                '}';
    }
}
