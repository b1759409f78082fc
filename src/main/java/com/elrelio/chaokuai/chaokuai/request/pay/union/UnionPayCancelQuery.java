/*
 * Holds one tradeNo string, mapped to JSON by @Key under the field's name.
 */
package com.elrelio.chaokuai.chaokuai.request.pay.union;

import com.google.api.client.util.Key;

public class UnionPayCancelQuery {

    public UnionPayCancelQuery(){

    }

    @Key
    public String tradeNo;
}
