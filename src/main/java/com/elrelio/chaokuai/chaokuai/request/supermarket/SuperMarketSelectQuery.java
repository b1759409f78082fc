/*
 * Request body combining type, status and id filters, a lon/lat position, an order string, and
 * page, pageSize and limit counts. Every field except order is primitive and defaults to 0.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketSelectQuery {

    public SuperMarketSelectQuery(){

    }

    @Key
    public int type;

    @Key
    public int status;

    @Key
    public long id;

    @Key
    public float lon;

    @Key
    public float lat;

    @Key
    public String order;

    @Key
    public int page;

    @Key
    public int pageSize;

    @Key
    public int limit;
}
