/*
 * Request body whose only field is a long id, which stays 0 unless set.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketDetailQuery {

    public SuperMarketDetailQuery(){

    }

    @Key
    public long id;
}
