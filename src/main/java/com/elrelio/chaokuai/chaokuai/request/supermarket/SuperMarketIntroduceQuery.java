/*
 * Request body carrying a single long id, serialized under the key id.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketIntroduceQuery {

    public SuperMarketIntroduceQuery(){

    }

    @Key
    public long id;
}
