/*
 * One entry in a page of system messages, filled from JSON by field name; SystemMessageResult
 * holds an array of these and prints each one through this toString.
 */
package com.elrelio.chaokuai.chaokuai.model.json;

import com.google.api.client.util.Key;

public class SystemMessageItemResult {
    @Key
    public long messageId;

    @Key
    public String logoUrl;

    @Key
    public String title;

    @Key
    public long time;

    @Key
    public String message;

    @Override
    public String toString() {
        return "SystemMessageItemResult{" +
                "messageId=" + messageId +
                ", logoUrl='" + logoUrl + '\'' +
                ", title='" + title + '\'' +
                ", time=" + time +
                ", message='" + message + '\'' +
                '}';
    }
}
