package com.elrelio.chaokuai.chaokuai.request.pay.ten;

import com.google.api.client.util.Key;

/**
 * Written as a single JSON key, tradeNo, named after the field.
 */
public class TenPayCancelQuery {

    public TenPayCancelQuery(){

    }

    @Key
    public String tradeNo;
}
