/*
 * Holds one image entry of a JSON response, filled by the Google HTTP client through its @Key
 * fields: a position index and a URL.
 */
package com.elrelio.chaokuai.chaokuai.model.json.system;

import com.google.api.client.util.Key;

public class IndexImageItemResult {
    @Key
    public int index;

    @Key
    public String url;

    @Override
    public String toString() {
        return "IndexImageItemResult{" +
                "index=" + index +
                ", url='" + url + '\'' +
                '}';
    }
}
