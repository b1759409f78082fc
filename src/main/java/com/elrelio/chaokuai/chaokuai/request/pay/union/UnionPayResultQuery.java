/*
 * Request body posted by GetUnionPayResultSpiceRequest, holding tradeNo and tradeStatus strings
 * that stay null until set.
 */
package com.elrelio.chaokuai.chaokuai.request.pay.union;

import com.google.api.client.util.Key;

public class UnionPayResultQuery {

    public UnionPayResultQuery(){

    }

    @Key
    public String tradeNo;
    @Key
    public String tradeStatus;
}
