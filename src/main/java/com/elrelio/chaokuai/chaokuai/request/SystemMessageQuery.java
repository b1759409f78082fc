/*
 * Paged request body for system messages: type filter, page number counted from zero, page size
 * and a sort-order string.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

public class SystemMessageQuery {
    @Key
    public int type;    // 查询类型

    @Key
    public int page;    // 请求的页号; 始于0

    @Key
    public int pageSize;    // 返回的每页的记录数

    @Key
    public String order;
}
