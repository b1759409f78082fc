/*
 * Request body posted by GetAliPayResultSpiceRequest, with two @Key strings, tradeNo and
 * tradeStatus, each null until the caller sets it.
 */
package com.elrelio.chaokuai.chaokuai.request.pay.ali;

import com.google.api.client.util.Key;

public class AliPayResultQuery {

    public AliPayResultQuery(){

    }

    @Key
    public String tradeNo;
    @Key
    public String tradeStatus;
}
