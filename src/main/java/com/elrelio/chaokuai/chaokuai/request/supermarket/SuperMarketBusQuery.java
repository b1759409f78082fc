/*
 * Request body with a long market id, a bus line string and an int group number; the two numeric
 * fields default to 0.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketBusQuery {

    public SuperMarketBusQuery(){

    }

    @Key
    public long marketId;

    @Key
    public String busLine;

    @Key
    public int groupNo;
}
