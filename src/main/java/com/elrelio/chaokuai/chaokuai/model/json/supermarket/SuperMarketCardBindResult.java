/*
 * Holds the outcome of binding a card. resultCode and resultMsg report the outcome, cardNo and
 * cardId identify the bound card, and three string arrays carry lists the server sends back, all
 * filled from JSON through @Key.
 */
package com.elrelio.chaokuai.chaokuai.model.json.supermarket;

import com.google.api.client.util.Key;

import java.util.Arrays;

/**
 * 绑卡返回结果
 * 1、绑定成功，即绑卡成功
 * 2、绑定失败，没有发生错，例如一卡多绑
 * 3、绑定错误，服务器校验错误、参数错误、网络错误
 */
public class SuperMarketCardBindResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public String cardNo;

    /**
     * cardId is a primitive long, so a missing key reads as 0, not null.
     */
    @Key
    public long cardId;

    /**
     * The three multiple* arrays are independent fields. Nothing here checks that their lengths
     * match, and each array is null when its key is absent.
     */
    @Key
    public String[] multipleCardNos;

    @Key
    public String[] multipleNames;

    @Key
    public String[] multipleMarks;

    @Override
    public String toString() {
        return "SuperMarketCardBindResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardId=" + cardId +
                ", multipleCardNos=" + Arrays.toString(multipleCardNos) +
                ", multipleNames=" + Arrays.toString(multipleNames) +
                ", multipleMarks=" + Arrays.toString(multipleMarks) +
                '}';
    }
}
