/*
 * Request body for creating a bill: the card, supermarket, pay type, nested CartQuery cart,
 * device, app version and platform fields are each marked @Key for JSON serialization.
 */
package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 创建账单请求
 */
public class BookCreate {
    @Key
    public long cardId;     // 使用的卡券ID。如果不使用卡券，请设为 -1。
    @Key
    public long marketId;       // 发生交易的超市ID
    @Key
    public int payType;         // 付款类型
    @Key
    public CartQuery cartQuery;     // 购物车
    @Key
    public String phoneInfo;        // 手机设备信息。形式为：sss@xxxxxxxxxx。sss为苹果或安卓操作系统缩写。xxxxxxxxxxxx为设备ID。如：and@0123456789abcdef
    @Key
    public String appVersion;       // APP客户端的版本号。如1.0
    @Key
    public String platform;         //交易平台
}
