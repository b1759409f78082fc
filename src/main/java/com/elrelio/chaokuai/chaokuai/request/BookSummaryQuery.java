/*
 * Request body with one type code choosing whose order statistics are read.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 根据订单类型读取订单统计信息请求类
 */
public class BookSummaryQuery {
    @Key
    public int type;        // 0：超市端；1：用户端
}
