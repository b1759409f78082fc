/*
 * Request body holding one message_id; toString prints it, so message_id 42 gives
 * SystemMessageDetailQuery{message_id=42}.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

public class SystemMessageDetailQuery {
    @Key
    public long message_id;

    @Override
    public String toString() {
        return "SystemMessageDetailQuery{" +
                "message_id=" + message_id +
                '}';
    }
}
