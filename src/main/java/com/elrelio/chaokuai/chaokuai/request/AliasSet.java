/*
 * JSON request body carrying a single alias string, serialized through its @Key field.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 设置别名请求类
 */
public class AliasSet {
    @Key
    public String alias;    // 需要设置的别名
}
