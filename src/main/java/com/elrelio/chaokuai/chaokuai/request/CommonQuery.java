/*
 * Generic request body with a type code plus one spare string, int and long slot; toString prints
 * all four values.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

public class CommonQuery {
    @Key
    public int type;

    @Key
    public String extraStr;

    @Key
    public int extraInt;

    @Key
    public long extraLong;

    @Override
    public String toString() {
        // A null extraStr prints as extraStr='null', since string concatenation turns null into
        // that text.
        return "CommonQuery{" +
                "type=" + type +
                ", extraStr='" + extraStr + '\'' +
                ", extraInt=" + extraInt +
                ", extraLong=" + extraLong +
                '}';
    }
}
