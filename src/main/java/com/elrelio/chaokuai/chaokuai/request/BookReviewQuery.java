package com.elrelio.chaokuai.chaokuai.request;

import com.google.api.client.util.Key;

/**
 * 发表订单评档请求
 */
public class BookReviewQuery {
    @Key
    public String bookNo;       // 订单号
    @Key
    public String content;      // 评论内容
    /**
     * Each mark is a primitive int, so an unset score is sent as 0, the same as below standard.
     */
    @Key
    public int mark1;           // 气氛打分; 如果达不到水准，就设为0
    @Key
    public int mark2;           // 服务打分; 如果达不到水准，就设为0
    @Key
    public int mark3;           // 价格打分; 如果达不到水准，就设为0
}
