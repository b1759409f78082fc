package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 读取账单详情请求
 */
public class BookQuery {
    @Key
    public String no;   // 订单号
    @Key
    public int type;    // 订单类型。0为以往订单; 非0为当前正在进行的或者候补的订单
    @Key
    public int status;      // 账单状态
    @Key
    public int pageSize;      // 页大小
    /**
     * Zero-based, so the third page is page 2, holding rows 2*pageSize onward.
     */
    @Key
    public int page;          // 要读取哪一页，从第0页开始
    @Key
    public String order;      // 排序规则。json对象。

    @Key
    public int limit;          // 返回记录数
}
