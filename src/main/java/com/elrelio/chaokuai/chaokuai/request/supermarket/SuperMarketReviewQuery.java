/*
 * Request body naming a long marketId together with int page and pageSize paging fields, all 0 by
 * default.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketReviewQuery {

    public SuperMarketReviewQuery(){

    }

    @Key
    public long marketId;

    @Key
    public int page;

    @Key
    public int pageSize;
}
