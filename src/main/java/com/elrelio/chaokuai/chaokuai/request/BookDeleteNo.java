/*
 * Request body naming one order number, serialized as JSON through @Key.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 根据订单号删除订单
 */
public class BookDeleteNo {
    @Key
    public String no;       // 订单号
}
