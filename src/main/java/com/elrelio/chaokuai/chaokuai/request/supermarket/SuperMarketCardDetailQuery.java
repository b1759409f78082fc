/*
 * Request body holding a single long cardId, which is 0 until assigned.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketCardDetailQuery {

    public SuperMarketCardDetailQuery(){

    }

    @Key
    public long cardId;
}
