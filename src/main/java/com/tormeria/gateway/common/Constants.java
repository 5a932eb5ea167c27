/*
 * Shared constants for the gateway: names of the request headers it reads, the channel values, and
 * the two type codes that separate stored entries. Type 1 marks a URL that skips token checks and
 * type 2 a whitelisted IP, and AuthorityConfig and IgnoreServiceImpl branch on these codes.
 * LOGGING_STORED_URL is a relative path; LoginCheckToken appends it to the base taken from the
 * cloud doctor auth URL.
 */
package com.tormeria.gateway.common;

/**
 * @Description 静态常量
 */
public class Constants {

    /**
     * 配置跳过过滤地址标志
     */
    public static final String IGNORE_AUTH_TAG = "ignore_auth";

    /**
     * 配置跳过过滤地址标志 true:跳过过滤
     */
    public static final boolean IGNORE_AUTH_VALUE = true;


    // ********************************************header相关常量*****************************************************//

    /**
     * 应用分配到的code
     */
    public static final String APP_CODE = "appCode";

    /**
     * tokenKey
     */
    public static final String ACCESS_TOKEN = "accessToken";

    /**
     * 云端的tokenKey
     */
    public static final String CLOUD_TOKEN = "token";

    /**
     * 云认证码
     */
    public static final String CLOUD_AUTH = "cloudAuth";


    /**
     * 渠道来源字段
     */
    public static final String CHANNEL_SOURCE = "channelSource";

    /**
     * 集成管理平台  医院身份登录平台
     */
    public static final String INTEGRATED_MANAGEMENT = "integratedManagement";

    /**
     * 大终端  超级管理员区域平台
     */
    public static final String LARGE_TERMINAL = "largeTerminal";

    /**
     * app 渠道标识
     */
    public static final String APP_CHANNEL = "appChannel";


    /**
     * Plain value constant, kept apart from the header key names above.
     */
    public static final String YCRMYY_NODE = "YCRMYY";

    /**
     * Channel values are compared as given, so the differing case of the web value and the app
     * values matters.
     */
    public static final String WEB_CHANNEL_VALUE = "DOCTOR_WEB";

    public static final String ANDROID_CHANNEL_VALUE = "android";

    public static final String IOS_CHANNEL_VALUE = "ios";


    public static final String CUSTOMER_FLAG = "customerFlag";

    /**
     * URL地址
     */
    public static final Integer TYPE_ONE = 1;

    /**
     * ip地址
     */
    public static final Integer TYPE_TWO = 2;



    /**
     * 保存日志地址
     */
    public static final String LOGGING_STORED_URL = "cloud/sysinfocloud/operationlog/insertOperationLog";
}
