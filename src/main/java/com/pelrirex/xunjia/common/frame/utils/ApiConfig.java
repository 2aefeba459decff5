package com.pelrirex.xunjia.common.frame.utils;

/**
 * Server addresses used with "ApiConfig.baseUrl + path": the base is the one of ApiUrls (the
 * "xunjia.api" setting); the web pages sit on the same base.
 */
public class ApiConfig {

    public static String baseUrl = ApiUrls.baseUrl;
    public static String BASE_URL = ApiUrls.baseUrl;
    public static String hostUrl = ApiUrls.baseUrl;

    public static String GUWEN_URL = ApiUrls.baseUrl + "/m/guwen/";
    public static String MYAPP_URL = ApiUrls.baseUrl + "/m/myapp";
    public static String KEFU_ACTIVE_URL = ApiUrls.baseUrl + "/m/kefu?todo=active";
    public static String GROWTH_URL = ApiUrls.baseUrl + "/m/growth";
    public static String APP_URL = ApiUrls.baseUrl + "/m/app";

    public static final String logoutPath = "/api/logout";
    public static final String addGroupPath = "/api/peer/add_group";
    public static final String changeGroupPath = "/api/peer/change_group";
    public static final String guideInfoPath = "/api/guide_info";
    public static final String adEventPath = "/api/ad_events";
    public static final String noticePath = "/api/notice";
    public static final String homeDataPath = "/api/home_data";
    public static final String GET_CONTACTS = "/api/contacts";
    public static final String VERIFY_ADDRESS_BOOK = "/api/verify_address_book";

    /** Re-reads the base address (after the "xunjia.api" setting changed). */
    public static void init() {
        ApiUrls.init();
        baseUrl = ApiUrls.baseUrl;
        BASE_URL = ApiUrls.baseUrl;
        hostUrl = ApiUrls.baseUrl;
        GUWEN_URL = baseUrl + "/m/guwen/";
        MYAPP_URL = baseUrl + "/m/myapp";
        KEFU_ACTIVE_URL = baseUrl + "/m/kefu?todo=active";
        GROWTH_URL = baseUrl + "/m/growth";
        APP_URL = baseUrl + "/m/app";
    }
}
