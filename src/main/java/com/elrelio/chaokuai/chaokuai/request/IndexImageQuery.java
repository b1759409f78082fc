/*
 * Request body carrying one long type value, posted by IndexImageSpiceRequest.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

public class IndexImageQuery {
    @Key
    public long type;
}
