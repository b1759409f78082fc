/*
 * Request body carrying one boxed Long voucherPlanId, posted by UserVoucherDetailRequest.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

public class UserVoucherDetailByPlanQuery {
    @Key
    public Long voucherPlanId;

}
