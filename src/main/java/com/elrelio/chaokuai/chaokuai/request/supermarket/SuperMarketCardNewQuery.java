/*
 * Request body with one long marketBrandId, which is 0 until assigned.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketCardNewQuery {

    public SuperMarketCardNewQuery(){

    }

    @Key
    public long marketBrandId;
}
