/*
 * Request body filtering order-history summaries by start period, sort order, order type and row
 * count, each serialized through @Key.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 获取一段时间的所有历史订单概要请求
 */
public class BookHistoryBriefQuery {
    @Key
    public long start;      // 起始时间：2014年1月，此值应为1401。0表示需要返回3个月内的信息
    @Key
    public String order;    // 排序方式
    @Key
    public int type;        // 要读取的订单类型。如果为0表示读取全部。
    @Key
    public int pageSize;    // 本次需要返回数据的行数。
}
