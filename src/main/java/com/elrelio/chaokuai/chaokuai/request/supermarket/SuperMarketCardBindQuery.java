/*
 * Request body pairing a long marketBrandId with a num string, both exposed to serialization
 * through @Key.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketCardBindQuery {

    public SuperMarketCardBindQuery(){

    }

    @Key
    public long marketBrandId;
    @Key
    public String num;
}
