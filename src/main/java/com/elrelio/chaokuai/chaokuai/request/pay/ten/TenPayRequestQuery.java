package com.elrelio.chaokuai.chaokuai.request.pay.ten;

import com.google.api.client.util.Key;

/**
 * Serialized as one JSON object with the key bookNo.
 */
public class TenPayRequestQuery {

    public TenPayRequestQuery(){

    }

    @Key
    public String bookNo;
}
