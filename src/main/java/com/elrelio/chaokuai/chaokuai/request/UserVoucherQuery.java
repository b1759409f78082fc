/*
 * Paged request body of page number, page size and sort-order string.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

public class UserVoucherQuery {
    @Key
    public int page;

    @Key
    public int pageSize;

    @Key
    public String order;

}
