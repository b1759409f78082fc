/*
 * Cart request body of cart number, supermarket ID and an array of CartItemQuery entries, nested
 * inside BookCreate, BookEditNo and BookQueryNo.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 购物车请求
 */
public class CartQuery {
    @Key
    public String bookNo;       // 购物车编号
    @Key
    public long marketId;       // 超市ID
    @Key
    public CartItemQuery[] cartItemQueries;     // 购物车物品信息

}
