/*
 * Request body carrying one boxed Long voucherPlanId, the same shape as the by-plan detail query.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

public class UserVoucherPickQuery {
    @Key
    public Long voucherPlanId;
}
