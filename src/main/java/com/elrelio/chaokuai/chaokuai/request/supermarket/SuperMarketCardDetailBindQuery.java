/*
 * Body posted by SuperMarketCardDetailBindSpiceRequest, carrying only marketBrandId, which stays 0
 * until set.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketCardDetailBindQuery {

    public SuperMarketCardDetailBindQuery(){

    }

    @Key
    public long marketBrandId;
}
