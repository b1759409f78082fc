package com.elrelio.chaokuai.chaokuai.config;

/**
 * HOST is read through System.getProperty, so it is not a compile-time constant, and neither is
 * any string built from it. Other classes therefore read these URLs from this class when it
 * initializes, and the values are not copied into them at build time. A setProperty call made
 * after that point changes none of them. SPECIAL_PRODUCT_CODE is a plain literal, so callers may
 * embed its value directly. Because each path already begins with "/", a host value ending in "/"
 * yields a double slash, such as "host//cart/query". BUS_WEB_URL ends in "?marketId=", so callers
 * have to append the market id to it to get a complete address.
 */
public class Config {

    /** 连接地址 */
    public static final String HOST = System.getProperty("chaokuai.host", "http://api.market.example:9000");

    /** 购物车列表查询 */
    public static final String CART_QUERY_URL = HOST + "/cart/query";

    /** 账号生成验证码 */
    public static final String ACCOUNT_GENERATE_CODE_URL = HOST + "/account/verify/code";

    /** 账号注册 */
    public static final String ACCOUNT_REGISTER_URL = HOST + "/account/register";

    /** 账号登录 */
    public static final String ACCOUNT_LOGIN_URL = HOST + "/account/login";

    /** 账号登出 */
    public static final String ACCOUNT_LOGOUT_URL = HOST + "/account/logout";

    /** 账号别名设置 */
    public static final String ACCOUNT_ALIAS_SET_URL = HOST + "/account/alias/set";

    /** 账号找回密码 */
    public static final String ACCOUNT_FIND_PASSWORD_URL = HOST + "/account/password/find";

    /** 头像上传 */
    public static final String PROFILE_HEAD_IMAGE_UPLOAD_URL = HOST + "/user/profile/headimage/upload";

    /** 修改姓名 */
    public static final String PROFILE_NAME_EDIT_URL = HOST + "/user/profile/name/edit";

    /** 修改性别 */
    public static final String PROFILE_SEX_EDIT_URL = HOST + "/user/profile/sex/edit";

    /** 修改手机 */
    public static final String PROFILE_MOBILE_EDIT_URL = HOST + "/user/profile/mobile/edit";

    /** 测试令牌 */
    public static final String TEST_AUTHORIZATION_URL = HOST + "/user/test";

    /** 用户领券 */
    public static final String USER_VOUCHER_PICK_URL = HOST + "/user/voucher/pick";

    /** 用户券查询 */
    public static final String USER_VOUCHER_VIEW_URL = HOST + "/user/voucher/query";

    /** 用户券详情查询 */
    public static final String USER_VOUCHER_DETAIL_URL = HOST + "/user/voucher/detail/query";

    /** 商品查询 */
    public static final String PRODUCT_QUERY_URL = HOST + "/product/query";

    /** 特殊商品查询 */
    public static final String PRODUCT_SPECIAL_QUERY_URL = HOST + "/product/special/query";

    /** 特殊商品码 */
    public static final String SPECIAL_PRODUCT_CODE = "2";

    /** 系统消息浏览 */
    public static final String SYSTEM_MESSAGE_VIEW_URL = HOST + "/system/app/message/view";

    /** 系统消息详情浏览 */
    public static final String SYSTEM_MESSAGE_DETAIL_VIEW_URL = HOST + "/system/app/message/view/detail";

    /** 系统刷新首页图片 */
    public static final String SYSTEM_APP_INDEX_IMAGE_REFRESH_URL = HOST + "/system/app/index/image/refresh";

    /** 系统更新检查 */
    public static final String SYSTEM_APP_VERSION_CHECK_URL = HOST + "/system/app/version/check";

    /** 系统信息接收状态设置 */
    public static final String SYSTEM_APP_RECEIVE_STATE_URL = HOST + "/system/app/set/message/state";

    /** 系统评价 */
    public static final String SYSTEM_APP_REVIEW_URL = HOST + "/system/app/review";

    /** 系统帮助 */
    public static final String SYSTEM_APP_HELP_URL = HOST + "/system/app/help";

    /** 消息清除 */
    public static final String SYSTEM_MESSAGE_CLEAR_URL = HOST + "/system/app/message/clear";

    /** 预约订单创建 */
    public static final String BOOK_CREATE_URL = HOST + "/book/create";

    /** 预约订单评论 */
    public static final String BOOK_REVIEW_URL = HOST + "/book/review";

    /** 订单取消 */
    public static final String BOOK_CANCEL_URL = HOST + "/book/cancel";

    /** 预约订单编辑 */
    public static final String BOOK_EDIT_NO_URL = HOST + "/book/edit/no";

    /** 预约订单查询 */
    public static final String BOOK_QUERY_URL = HOST + "/book/query";

    /** 预约订单查询状态订单集 */
    public static final String BOOK_QUERY_NO_URL = HOST + "/book/query/no";

    /** 预约订单删除状态订单集 */
    public static final String BOOK_DELETE_NO_URL = HOST + "/book/delete/no";

    /** 预约历史订单集查询(简略) */
    public static final String BOOK_QUERY_HISTORY_BRIEF_URL = HOST + "/book/query/history/brief";

    /** 预约历史订单集查询(详细) */
    public static final String BOOK_QUERY_HISTORY_DETAIL_URL = HOST + "/book/query/history/detail";

    /** 订单摘要查询 */
    public static final String BOOK_SUMMARY_URL = HOST + "/book/query/summary";

    /** 获取支付宝支付参数 */
    public static final String ALI_PAY_PARAMS_GET_URL = HOST + "/book/pay/alipay/get/params";

    /** 支付宝取消支付 */
    public static final String ALI_PAY_CANCEL_URL = HOST + "/book/pay/alipay/cancel";

    /** 支付宝验证支付结果 */
    public static final String ALI_PAY_RESULT_CHECK_URL = HOST + "/book/pay/alipay/result/check";

    /** 获取银联支付流水号 */
    public static final String UNION_PAY_GET_TN_URL = HOST + "/book/pay/unionpay/get/tn";

    /** 银联取消支付 */
    public static final String UNION_PAY_CANCEL_URL = HOST + "/book/pay/unionpay/cancel";

    /** 银联验证支付结果 */
    public static final String UNION_PAY_RESULT_CHECK_URL = HOST + "/book/pay/unionpay/result/check";

    /** 获取财付通支付参数 */
    public static final String TEN_PAY_REQUEST_URL = HOST + "/book/pay/tenpay/request";

    /** 财付通取消支付 */
    public static final String TEN_PAY_CANCEL_URL = HOST + "/book/pay/tenpay/cancel";

    /** 财付通验证支付结果 */
    public static final String TEN_PAY_RESULT_CHECK_URL = HOST + "/book/pay/tenpay/result/check";

    /** 获取具体超市信息 */
    public static final String SUPERMARKET_DETAIL_QUERY_URL = HOST + "/supermarket/detail/query";

    /** 获取超市列表 */
    public static final String SUPERMARKET_QUERY_URL = HOST + "/supermarket/query";

    /** 获取超市特价信息 */
    public static final String SUPERMARKET_PROMOTION_SPECIAL_QUERY_URL = HOST + "/promotion/special/query";

    /** 获取超市特价详情 */
    public static final String SUPERMARKET_PROMOTION_SPECIAL_DETAIL_QUERY_URL = HOST + "/promotion/special/detail/query";

    /** 获取超市公交路线 */
    public static final String SUPERMARKET_BUS_QUERY_URL = HOST + "/supermarket/bus/query";

    /** 获取超市公交路线详情 */
    public static final String SUPERMARKET_BUS_DETAIL_URL = HOST + "/supermarket/bus/queryDetail";

    /** 公交路线Html地址 */
    public static final String BUS_WEB_URL = HOST + "/supermarket/bus/queryHtml?marketId=";

    /** 获取超市评价 */
    public static final String SUPERMARKET_REVIEW_QUERY_URL = HOST + "/supermarket/review/query";

    /** 获取超市介绍 */
    public static final String SUPERMARKET_INTRODUCE_QUERY_URL = HOST + "/supermarket/introduce/query";

    /** 获取超市优惠券 */
    public static final String SUPERMARKET_VOUCHER_DETAIL_PLAN_URL = HOST + "/supermarket/voucher/detail/query/plan";

    /** 查询返利卡列表 */
    public static final String SUPERMARKET_CARD_QUERY_URL = HOST + "/supermarketbrand/card/query";

    /** 查询登录用户的返利卡列表 */
    public static final String SUPERMARKET_CARD_ME_QUERY_URL = HOST + "/supermarketbrand/card/query/me";

    /** 查询返利卡地址 */
    public static final String SUPERMARKET_CARD_LOCATION_QUERY_URL = HOST + "/supermarketbrand/card/query/location";

    /** 查询返利卡详情 */
    public static final String SUPERMARKET_CARD_DETAIL_QUERY_URL = HOST + "/supermarketbrand/card/query/detail";

    /** 查询返利卡详情(需要登录) */
    public static final String SUPERMARKET_CARD_DETAIL_BIND_QUERY_URL = HOST + "/supermarketbrand/card/query/detail/bind";

    /** 绑定返利卡 */
    public static final String SUPERMARKET_CARD_BIND_QUERY_URL = HOST + "/supermarketbrand/card/bind";

    /** 直接绑定返利卡 */
    public static final String SUPERMARKET_CARD_BIND_DIRECTLY_QUERY_URL = HOST + "/supermarketbrand/card/bind/direct";

    /** 使用卡号绑定返利卡 */
    public static final String SUPERMARKET_CARD_BIND_CARDNO_QUERY_URL = HOST + "/supermarketbrand/card/bind/cardNo";

    /** 解绑返利卡 */
    public static final String SUPERMARKET_CARD_UNBIND_QUERY_URL = HOST + "/supermarketbrand/card/unbind";

    /** 查询最新返利卡 */
    public static final String SUPERMARKET_CARD_NEW_QUERY_URL = HOST + "/supermarketbrand/card/new";

}
