/*
 * Request body that pairs an order number with a replacement pay type and its nested cart.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 通过订单号, 修改购物车的支付类型中间类
 */
public class BookEditNo {
    @Key
    public String no;       // 订单号
    @Key
    public int payType;     // 修改的支付类型
    @Key
    public CartQuery cartQuery;
}
