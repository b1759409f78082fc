package com.elrelio.chaokuai.chaokuai.request.pay.ten;

import com.google.api.client.util.Key;

/**
 * tradeNo and tradeStatus are sent under their own field names.
 */
public class TenPayResultQuery {

    public TenPayResultQuery(){

    }

    @Key
    public String tradeNo;
    @Key
    public String tradeStatus;
}
