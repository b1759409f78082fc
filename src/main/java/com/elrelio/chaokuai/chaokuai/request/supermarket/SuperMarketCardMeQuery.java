/*
 * Request body with a single order string, mapped through @Key and null until set.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketCardMeQuery {

    public SuperMarketCardMeQuery(){

    }

    @Key
    public String order;
}
