/*
 * Holds one trade number string, tradeNo, which @Key exposes to JSON serialization under its field
 * name.
 */
package com.elrelio.chaokuai.chaokuai.request.pay.ali;

import com.google.api.client.util.Key;

public class AliPayCancelQuery {

    public AliPayCancelQuery(){

    }

    @Key
    public String tradeNo;
}
