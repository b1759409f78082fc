/*
 * Request body with a long marketBrandId and a position given as float lon and lat fields, all 0
 * by default.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketCardLocationQuery {

    public SuperMarketCardLocationQuery(){

    }

    @Key
    public long marketBrandId;
    @Key
    public float lon;
    @Key
    public float lat;
}
