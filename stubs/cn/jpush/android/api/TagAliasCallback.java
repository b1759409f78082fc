/*
 * Stand-in for the JPush push service SDK's callback (cn.jpush.android.api.TagAliasCallback); see
 * JPushInterface in this folder.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * @param code 0 when the alias and tags were set
     */
    void gotResult(int code, String alias, Set<String> tags);
}
