/*
 * Request body whose only field is the ask string, mapped through @Key.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketCardQuery {

    public SuperMarketCardQuery(){

    }

    @Key
    public String ask;
}
