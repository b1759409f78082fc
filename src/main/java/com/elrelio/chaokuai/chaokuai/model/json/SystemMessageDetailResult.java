/*
 * Maps the detail response for one system message, with public @Key fields filled by name from the
 * JSON: the status code and message, the sending market's id, name and icon URL, a title, an at
 * value, and both a brief and a full content text. toString prints every field for logs.
 */
package com.elrelio.chaokuai.chaokuai.model.json;

import com.google.api.client.util.Key;

public class SystemMessageDetailResult {
    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public String iconUrl;

    @Key
    public long marketId;

    @Key
    public String marketName;

    @Key
    public String title;

    @Key
    public long at;

    @Key
    public String contentBrief;

    @Key
    public String contentDetail;

    @Override
    public String toString() {
        return "SystemMessageDetailResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", marketId=" + marketId +
                ", marketName='" + marketName + '\'' +
                ", title='" + title + '\'' +
                ", at=" + at +
                ", contentBrief='" + contentBrief + '\'' +
                ", contentDetail='" + contentDetail + '\'' +
                '}';
    }
}
