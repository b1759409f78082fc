/*
 * Request body posted by GetUnionPayTnSpiceRequest, with a single bookNo string mapped through
 * @Key.
 */
package com.elrelio.chaokuai.chaokuai.request.pay.union;

import com.google.api.client.util.Key;

public class UnionPayTnQuery {

    public UnionPayTnQuery(){

    }

    @Key
    public String bookNo;
}
