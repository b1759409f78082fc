/*
 * Request body selecting one day's orders by month, day number and sort order.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 在一段时间内通过点击概要后，查看某一天的详细的订单列表请求
 */
public class BookHistoryDetailQuery {
    @Key
    public long month;      // 要查询的月份，如：2014年1月，该值应为1401
    @Key
    public int groupNo;     // 要查询的月份的几号。该值应为0~31之间
    @Key
    public String order;    // 排序方式
}
