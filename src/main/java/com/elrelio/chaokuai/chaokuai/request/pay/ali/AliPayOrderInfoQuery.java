/*
 * Request body posted by GetAliPayOrderInfoSpiceRequest, carrying only the bookNo string, null
 * until set.
 */
package com.elrelio.chaokuai.chaokuai.request.pay.ali;

import com.google.api.client.util.Key;

public class AliPayOrderInfoQuery {

    public AliPayOrderInfoQuery(){

    }

    @Key
    public String bookNo;
}
