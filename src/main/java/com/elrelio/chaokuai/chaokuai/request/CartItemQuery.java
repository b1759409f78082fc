/*
 * Cart entry holding a code string and an int count, both sent as JSON keys.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 购物车商品请求
 */
public class CartItemQuery {
    @Key
    public String code;
    @Key
    public int cnt;
}
