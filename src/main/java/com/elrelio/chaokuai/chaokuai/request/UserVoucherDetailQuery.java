/*
 * Request body carrying one boxed Long voucherId as its only JSON key.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

public class UserVoucherDetailQuery {
    @Key
    public Long voucherId;
}
