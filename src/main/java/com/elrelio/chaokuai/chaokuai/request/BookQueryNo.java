/*
 * Request body pairing an order number with its cart for looking up one order.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 查询单本订单请求类
 */
public class BookQueryNo {
    @Key
    public String no;   // 待查询的订单号。查询列表中拿到
    @Key
    public CartQuery cartQuery;     //购物车
}
