/*
 * Shared static values for the client: default screen dimensions that ValnorixApplication
 * overwrites at startup, four key strings for the latest-version record, and four string arrays
 * grouping relative server paths by area (cargo and order, contacts, IM, account). The paths use
 * the resource/action form that LoginStateReceiver passes to HttpUtil.request, such as
 * "account/logout".
 */
package com.valnorix.merchantclient;

public final class AppConstants {

    /**
     * Defaults used until ValnorixApplication.onCreate stores the real size, with width as the
     * shorter side.
     */
    public static int screenWidth = 480;
    /**
     * Holds the longer side once ValnorixApplication.onCreate has run, because that method swaps
     * the two values when the display reports width greater than height.
     */
    public static int screenHeight = 800;
    /**
     * Key strings sharing the android_latest_version prefix, for the version, its info text, its
     * URL and an installed marker; these fields are not final, so any code can reassign them.
     */
    public static String LATEST_VERSION_KEY = "android_latest_version";
    public static String LATEST_VERSION_INFO_KEY = "android_latest_version_info";
    public static String LATEST_VERSION_URL_KEY = "android_latest_version_url";
    public static String LATEST_VERSION_INSTALLED_KEY = "android_latest_version_installed";
    
    
    /**
     * The array reference is final but its elements can still be reassigned; entries may repeat,
     * as recommend/pay_success does, so the length is not a count of distinct paths.
     */
    public final static String[] cargoUrls = new String[]{
        "cargo/shelf",
        "order/num",
        "order/list",
        "order/init",
        "order/add",
        "order/add_cart",
        "order/info",
        "order/close",
        "order/recv_confirm",
        "order/addr_save",
        "cargo/prop",
        "pay/fetchurl",
        "pay/verify",
        "order/addr_add",
        "order/remove",
        "order/addr_validate",
        "order/addr_list",
        "order/addr_init",
        "order/addr_query",
        "order/addr_select",
        "order/addr_default",
        "order/unpayed_update",
        "order/addr_delete",
        "refund/add",
        "refund/detail",
        "cart/add",
        "cart/list",
        "cart/update",
        "cart/remove",
        "cart/number",
        "coupon/list",
        "coupon/notify",
        "refund/newlist",
        "refund/apply",
        "refund/express",
        "bank/list",
        "mpay/wechat",
        "order/express_info",
        "order/list_classify",
        "order/list_classify_statistic",
        "order/list_coupon",
        "recommend/pay_success",
        "recommend/pay_success",
        "order/init_offline",
        "pay/send",
        "order/close_multi",
        "bank/only",
    };

    /**
     * im/unsubscribe is also in imUrls, so one path can belong to more than one group.
     */
    public final static String[] contactUrls = new String[] {
        "im/contactlist",
        "im/unsubscribe",
    };
    public final static String[] imUrls = new String[] {
        "im/init",
        "im/publish",
        "im/history",
        "im/open_recently",
        "im/unsubscribe",
        "im/udr_get",
        "im/udr_add",
        "im/udr_delete",
        "im/udr_update",
        "im/blacklist",
        "im/query_nick",
        "im/querys",
        "im/user_infos",
        "im/blackers",
        "im/open_star",
        "im/open_shoplabel_get",
        "im/open_account_info",
        "im/status",
        "im/open_misc_settings",
        "im/settings",
        "im/open_remark_update",
        "im/open_group",
        "im/open_recentlygroup",
        "im/open_star_lists",
        "im/blackers",
        "im/detaillist",
        "im/public_detaillist",
        "im/open_ulabel_updateall",
    };
    /**
     * Besides account/ paths this group holds the connect/ paths, profile/stats and im/login, and
     * it includes both paths LoginStateReceiver posts on logout.
     */
    public final static String[] accountUrls = new String[]{
        "account/login",
        "account/register_verify",
        "account/upload_device_info",
        "account/logout",
        "account/register",
        "account/edit",
        "account/register_sm_captcha",
        "account/upload_location_info",
   
        "connect/auth",
        "connect/client_callback",
        "connect/got_auth",
        "connect/bind",
        "connect/login",
        "connect/register",
        "connect/sm_captcha",
        "connect/unbind",
        "connect/friends",
        "profile/stats", 
        "account/reset_password",
        "account/fast_register",
        "account/fastreg_sm_captcha",
        "account/findpass_sm_captcha",
        "account/findpass_validate",
        "account/findpass_reset",
        "account/isset_password",
        "account/openid",
        "account/oneclick_sms",
        "account/oneclick_register",
        "connect/oneclick_register",
        
        "im/login",
    };
    

}
