/*
 * Computes the app's server addresses from one base read from the system property xunjia.api. init
 * trims trailing slashes, copies the base into the many host fields (except BASE_URL_PURCHASE) and
 * builds each full address as the base plus a fixed path. The static block runs init once at class
 * load; calling it again after the property changes rebuilds every derived field, and
 * ApiConfig.init does that and then refreshes its own copies. The final constants are relative
 * paths starting with '/', and onApiHost moves an absolute address onto the current base.
 */
package com.pelrirex.xunjia.common.frame.utils;

/**
 * The server addresses of the app. Every host below is the one base address read from the system
 * property "xunjia.api" (default http://127.0.0.1:8080; the API stand-in sets it when it starts),
 * so no fixed address is ever called. Paths are appended to a host by the callers; the *_URL
 * constants used on their own are full addresses.
 */
public class ApiUrls {

    /**
     * These switches all start false; init neither reads nor resets them, and no address in this
     * class depends on them.
     */
    public static boolean isDebug = false;
    public static boolean isTest = false;
    public static boolean IS_TEST = false;
    public static boolean debugMode = false;
    public static boolean useTestServer = false;

    /** Query parameters appended to the app's web page addresses. */
    public static String COMMON_PARAMS = "from=app&device_type=2";
    /**
     * These three copy COMMON_PARAMS once, when the class loads, so a later assignment to
     * COMMON_PARAMS does not reach them and init does not refresh them.
     */
    public static String commonParams = COMMON_PARAMS;
    public static String commonQuery = COMMON_PARAMS;
    public static String urlTag = COMMON_PARAMS;

    /**
     * init sets each host field to the trimmed base, except BASE_URL_PURCHASE, which it sets
     * empty. The fields are not final, so a direct assignment lasts only until the next init.
     */
    public static String BASE_URL;
    public static String baseUrl;
    public static String AIR_TICKET_BASE;
    public static String API_BASE;
    public static String API_HOST;
    public static String BASE_URL_PURCHASE;
    public static String CITY_API_HOST;
    public static String HOST;
    public static String ORDER_BASE_URL;
    public static String PORTAL_URL;
    public static String PRODUCT_HOST;
    public static String PURCHASE_HOST;
    public static String PURCHASE_URL;
    public static String SUPPLIER_BASE_URL;
    public static String apiBase;
    public static String cityStationBase;
    public static String host;
    public static String lineHost;
    public static String shopStatBase;
    public static String webHost;

    /**
     * Full addresses, each built from the base plus a fixed path. init rebuilds all of them, and
     * SUBMIT_ORDER, whenever it runs.
     */
    public static String profilePrefix;
    public static String PURCHASE_HOME_URL;
    public static String ACCOUNT_BALANCE_URL;
    public static String AIR_TICKET_ORDER_LIST;
    public static String CANCEL_ORDER;
    public static String CHILD_TICKET_EXPLAIN_URL;
    public static String DELETE_USED_PASSENGERS;
    public static String INVITE_PEERS_URL;
    public static String ORDER_DETAIL;
    public static String PASSENGER_INSURANCE_LIST;
    public static String PURCHASE_COUPON_URL;
    public static String QUERY_ADULT_POLICY;
    public static String QUERY_CHILD_POLICY;
    public static String QUERY_FLIGHTS;
    public static String QUERY_MORE_CABINS;
    public static String QUERY_PAY_DETAIL;
    public static String SHARE_EVENT_URL;
    public static String SPECIAL_TICKET_URL;
    public static String TICKET_APPLY_REFUND_URL;
    public static String TICKET_REFUND_APPLY;
    public static String USED_PASSENGERS;
    public static String USED_PASSENGER_DELETE;
    public static String USED_PASSENGER_LIST;
    public static String addUsedPassengerUrl;
    public static String changePasswordPath;
    public static String inviteUrl;
    public static String supportChildUrl;
    public static String updateUsedPassengerUrl;

    static {
        // Fills every derived field when the class is first initialized, so the fields are set
        // before any outside code can read them.
        init();
    }

    /**
     * A page of the fixed test or statistics hosts that some screens name (e.g. http://192.168.1.158:750/m/stat.php):
     * the same path and query on the API host of this run (the "xunjia.api" setting).
     */
    public static String onApiHost(String url) {
        return url == null ? null : url.replaceFirst("^[a-z]+://[^/?#]+", baseUrl);
    }

    /** (Re)reads the base address from the "xunjia.api" setting and derives every address from it. */
    public static void init() {
        // The property is read on each call, so a new value takes effect only when init runs
        // again. Calling this method alone leaves ApiConfig's copied fields stale; ApiConfig.init
        // covers both.
        String base = System.getProperty("xunjia.api", "http://127.0.0.1:8080");
        // Every trailing slash is removed, so a base of B/ or B// becomes B. Joining it with a
        // path such as /api/login then gives B/api/login with exactly one slash.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // The host fields below all receive this same string; none is derived in any other way.
        BASE_URL = base;
        baseUrl = base;
        AIR_TICKET_BASE = base;
        API_BASE = base;
        API_HOST = base;
        // SUBMIT_ORDER is a full address (the flight order screens call it alone), so the
        // purchase base in front of it stays empty.
        BASE_URL_PURCHASE = "";
        CITY_API_HOST = base;
        HOST = base;
        ORDER_BASE_URL = base;
        PORTAL_URL = base;
        PRODUCT_HOST = base;
        PURCHASE_HOST = base;
        // PURCHASE_HOST and PURCHASE_URL get the base while BASE_URL_PURCHASE stays empty, so
        // these three are not interchangeable.
        PURCHASE_URL = base;
        SUPPLIER_BASE_URL = base;
        apiBase = base;
        cityStationBase = base;
        host = base;
        lineHost = base;
        shopStatBase = base;
        webHost = base;
        // Unlike the hosts, this one ends with a slash, so a value appended to it needs no leading
        // slash.
        profilePrefix = base + "/m/profile/";
        PURCHASE_HOME_URL = base + "/m/purchase/index";
        ACCOUNT_BALANCE_URL = base + "/m/finance/balance";
        // These flight addresses already include the host, so putting another host in front would
        // double it.
        AIR_TICKET_ORDER_LIST = base + "/api/flight/air_ticket_order_list";
        CANCEL_ORDER = base + "/api/flight/cancel_order";
        CHILD_TICKET_EXPLAIN_URL = base + "/m/flight/child_ticket";
        DELETE_USED_PASSENGERS = base + "/api/flight/delete_used_passengers";
        INVITE_PEERS_URL = base + "/m/peer/invite";
        ORDER_DETAIL = base + "/api/flight/order_detail";
        PASSENGER_INSURANCE_LIST = base + "/api/flight/passenger_insurance_list";
        PURCHASE_COUPON_URL = base + "/m/purchase/coupon";
        QUERY_ADULT_POLICY = base + "/api/flight/query_adult_policy";
        QUERY_CHILD_POLICY = base + "/api/flight/query_child_policy";
        QUERY_FLIGHTS = base + "/api/flight/query_flights";
        QUERY_MORE_CABINS = base + "/api/flight/query_more_cabins";
        QUERY_PAY_DETAIL = base + "/api/flight/query_pay_detail";
        SHARE_EVENT_URL = base + "/api/share_event";
        SPECIAL_TICKET_URL = base + "/api/flight/special_ticket";
        TICKET_APPLY_REFUND_URL = base + "/api/flight/ticket_apply_refund";
        TICKET_REFUND_APPLY = base + "/api/flight/ticket_refund_apply";
        USED_PASSENGERS = base + "/api/flight/used_passengers";
        USED_PASSENGER_DELETE = base + "/api/flight/used_passenger_delete";
        USED_PASSENGER_LIST = base + "/api/flight/used_passenger_list";
        addUsedPassengerUrl = base + "/api/flight/add_used_passenger";
        // Despite the Path suffix, this is a full address, unlike the relative *Path constants
        // further down.
        changePasswordPath = base + "/api/change_password";
        // This is the same address as INVITE_PEERS_URL.
        inviteUrl = base + "/m/peer/invite";
        supportChildUrl = base + "/m/flight/support_child";
        updateUsedPassengerUrl = base + "/api/flight/update_used_passenger";
        // This field is declared after the static block, but it gets its value here, during that
        // block's call to init.
        SUBMIT_ORDER = base + "/api/flight/submit_order";
    }

    /**
     * This declaration has no initializer, which keeps the value set by the static block's init.
     * An initializer here would run after that block and overwrite it.
     */
    public static String SUBMIT_ORDER;

    // ----- paths, appended to one of the hosts above -----
    public static final String ACTIVE_TRAVEL_AGENT_CATALOG = "/api/active_travel_agent_catalog";
    /**
     * These are relative paths starting with '/', so joining one to a host from init gives one
     * slash, e.g. API_HOST + LOGIN is base/api/login. Several names share one value (CONTACTS and
     * contactsPath; CITY_STATION_PATH and cityStationPath), so changing one leaves its twins as
     * they were.
     */
    public static final String ADD_COMMENT = "/api/add_comment";
    public static final String ADD_CONTACT = "/api/add_contact";
    public static final String ADD_GROUP = "/api/add_group";
    public static final String AD_LIST = "/api/ad_list";
    public static final String APPLY_CANCEL_CREDIT = "/api/apply_cancel_credit";
    public static final String APPLY_REFUND = "/api/apply_refund";
    public static final String APPLY_SIGN = "/api/apply_sign";
    public static final String ASKPRICE_LIST_SUPPLIER = "/api/askprice_list_supplier";
    /**
     * AUTO_LOGIN, AUTO_LOGIN_PATH and AUTO_LOGIN_URL end in '?', so query pairs can follow
     * directly: AUTO_LOGIN + "a=1" gives /api/auto_login?a=1. autoLoginPath has no '?', so one
     * must be added before the query.
     */
    public static final String AUTO_LOGIN = "/api/auto_login?";
    public static final String AUTO_LOGIN_PATH = "/api/auto_login?";
    public static final String AUTO_LOGIN_TOKEN = "/api/auto_login_token";
    public static final String AUTO_LOGIN_TOKEN_PATH = "/api/auto_login_token";
    public static final String AUTO_LOGIN_URL = "/api/auto_login?";
    public static final String AVATAR_UPLOAD_PATH = "/api/avatar_upload";
    public static final String BUSINESS_LIST_PATH = "/api/business_list";
    public static final String BUSI_ORDER_LIST = "/api/busi_order_list";
    public static final String CANCEL_CREDIT_STATUS = "/api/cancel_credit_status";
    public static final String CANCEL_LINE_ORDER = "/api/cancel_line_order";
    public static final String CATALOG_LIST = "/api/catalog_list";
    public static final String CATALOG_OPEN = "/api/catalog_open";
    public static final String CERT_INFO = "/api/cert_info";
    public static final String CERT_STAT = "/api/check_cert_stat";
    public static final String CERT_UPLOAD_PATH = "/api/cert_upload";
    public static final String CHANGE_PHONE = "/api/change_phone";
    public static final String CHECK_CODE = "/api/check_code";
    public static final String CITY_STATION_PATH = "/api/city_station";
    public static final String COLLECTION_LIST = "/api/collection_list";
    public static final String COLLECT_PRODUCT = "/api/collect_product";
    public static final String COMPLAINT_LIST = "/api/complaint_list";
    public static final String CONTACTS = "/api/contacts";
    public static final String CONTACTS_ADD_PATH = "/api/contacts_add";
    public static final String CONTACTS_LIST = "/api/contacts_list";
    public static final String CONTACTS_NAMES_PATH = "/api/contacts_names";
    public static final String CONTACTS_SEARCH_URL = "/api/contacts_search";
    public static final String CREATE_NEGOTIATION = "/api/create_negotiation";
    public static final String CREATE_ORDER = "/api/create_order";
    public static final String DELETE_GROUP = "/api/delete_group";
    public static final String CHANGE_GROUP = "/api/change_group";
    public static final String DEVICE_INFO = "/api/device_info";
    public static final String DISTRIBUTOR_LIST = "/api/distributor_list";
    public static final String DISTRIBUTOR_SIGN = "/api/distributor_sign";
    public static final String EDIT_GROUP = "/api/edit_group";
    public static final String EXCHANGE_CONTACT = "/api/exchange_contact";
    public static final String FIRST_LOGIN = "/api/first_login";
    public static final String GET_CODE = "/api/get_code";
    public static final String GET_LINE_CALENDAR = "/api/get_line_calendar";
    public static final String GET_POLICY = "/api/get_policy";
    public static final String GET_TRAVEL_AGENT_CATALOG = "/api/get_travel_agent_catalog";
    public static final String GROUP_MSG_COST_DETAIL = "/api/group_msg_cost_detail";
    public static final String GUIDE_HOME = "/api/guide_home";
    public static final String INQUIRY_LIST = "/api/inquiry_list";
    public static final String INSURANCE_TYPE = "/api/insurance_type";
    public static final String INSURANCE_TYPES = "/api/insurance_types";
    public static final String LINE_ORDER_LIST_PATH = "/api/line_order_list";
    public static final String LINE_ORDER_PATH = "/api/line_order";
    public static final String LOGIN = "/api/login";
    public static final String MARK_NOTICE_READ = "/api/mark_notice_read";
    public static final String MINE_BALANCE_API = "/api/mine_balance";
    public static final String MODIFY_SUP_LINE_ORDER = "/api/modify_sup_line_order";
    public static final String MY_COLLECTION_LIST = "/api/my_collection_list";
    public static final String NEWS_DETAIL = "/api/news_detail";
    /**
     * Despite the _URL suffix, this and the other *_URL constants in this block are relative
     * paths, not full addresses like those built in init.
     */
    public static final String ORDER_LIST_URL = "/api/order_list";
    public static final String PHOTO_LIST = "/api/photo_list";
    public static final String PRODUCT_SHOW_PATH = "/api/product_show";
    public static final String PRODUCT_UPDATE_PATH = "/api/product_update";
    public static final String PROFILE_DETAIL = "/api/profile_detail";
    public static final String PUBLISH_GROUP_MSG = "/api/publish_group_msg";
    /** v1 message centre: my sent group messages, one of them (activity.msgbox.MessageGroup*Activity). */
    public static final String GROUP_MSG_LIST = "/app.php/app/api/get_group_msg_list";
    /**
     * Uses the /app.php/app/api prefix like GROUP_MSG_LIST, not /api, and is joined to a host the
     * same way.
     */
    public static final String GROUP_MSG_DETAIL = "/app.php/app/api/get_group_msg_detail";
    /** v1 finance (purchase.Financial*, TopupWithdrawal, BindAccountActivity), air-ticket policy, profile, events. */
    public static final String ACCOUNT_BALANCE = "/api/app/get_account_balance";
    /**
     * These sit under /api/app/ rather than /api/, so they differ from look-alike names such as
     * MINE_BALANCE_API, which is /api/mine_balance.
     */
    public static final String FINANCIAL_RECORD_LIST = "/api/app/get_financial_record_list";
    public static final String BIND_ENCHASHMENT_ACCOUNT = "/api/app/bind_enchashment_account";
    public static final String RECHARGE = "/api/app/recharge";
    public static final String ENCHASHMENT_INFO = "/api/app/get_enchashment_info";
    public static final String ENCHASHMENT = "/api/app/enchashment";
    public static final String REALTIME_POLICY_QUERY = "/api/app/realtime_policy_query";
    /**
     * UPDATE_USER_INFO_V1 and USER_INFO_DETAIL_V1 use /app.php/app/api, while USER_INFO_V1 uses
     * /api.php/app/api, so the three differ in their script prefix as well as their action.
     */
    public static final String UPDATE_USER_INFO_V1 = "/app.php/app/api/update_user_info";
    public static final String USER_INFO_DETAIL_V1 = "/app.php/app/api/get_user_info_detail";
    public static final String USER_INFO_V1 = "/api.php/app/api/get_user_info";
    /**
     * soft.php and appsoft.php are further prefixes, but each path still starts with '/', so the
     * one-slash join with a trimmed base holds.
     */
    public static final String EVENT_LIST_V1 = "/soft.php/soft/api/get_event";
    public static final String SERVICE_RANK = "/appsoft.php/appsoft/api/get_service_rank";
    public static final String FETCH_LATEST_MSG_V1 = "/soft.php/soft/api/fetch_latest_msg";
    public static final String CONTACT_NEW_V1 = "/soft.php/soft/api/get_contact_new";
    public static final String UPLOAD_AVATAR_V1 = "/app.php/app/api/upload_avatar";
    public static final String PURCHASE_HOMEPAGE = "/api/purchase_homepage";
    public static final String QUNFA_IMAGE_UPLOAD_PATH = "/api/qunfa_image_upload";
    public static final String RECOMMEND_CONTACTS = "/api/recommend_contacts";
    public static final String REFUND_STATUS = "/api/refund_status";
    public static final String REGISTER = "/api/register";
    public static final String REGIST_STATE = "/api/regist_state";
    public static final String RESET_GETCODE = "/api/reset_getcode";
    public static final String RESET_PWD = "/api/reset_pwd";
    public static final String RESET_VERIFY_CODE = "/api/reset_verify_code";
    public static final String REVOKE_CANCEL_CREDIT = "/api/revoke_cancel_credit";
    public static final String REVOKE_REFUND = "/api/revoke_refund";
    public static final String ROUND_TICKET_PAY = "/api/round_ticket_pay";
    public static final String SEARCH_CONTACTS = "/api/search_contacts";
    public static final String SEND_AUTH_CODE = "/api/send_auth_code";
    public static final String SEND_IMAGE = "/api/send_image";
    public static final String SEND_MESSAGE = "/api/send_message";
    public static final String SESSION = "/api/session";
    public static final String SHELVES_INFO = "/api/shelves_info";
    public static final String SHELVES_SUBMIT = "/api/shelves_submit";
    public static final String SIGN_CONTRACT_LIST = "/api/sign_contract_list";
    public static final String SIGN_PROTOCOL = "/api/sign_protocol";
    public static final String STATISTICS_URL = "/api/statistics";
    public static final String SUBMIT_AIR_TICKET_ORDER = "/api/submit_air_ticket_order";
    public static final String SUP_LINE_ORDER_CONFIRM = "/api/sup_line_order_confirm";
    public static final String SUP_LINE_ORDER_DETAIL = "/api/sup_line_order_detail";
    public static final String SUP_LINE_ORDER_LIST = "/api/sup_line_order_list";
    public static final String SUP_LINE_ORDER_MOD_STATUS = "/api/sup_line_order_mod_status";
    public static final String TICKET_POLICY = "/api/ticket_policy";
    public static final String TICKET_PRICE_PATH = "/api/ticket_price";
    public static final String TOKEN_URL = "/api/token";
    public static final String TRAVEL_ACTIVATE_URL = "/api/travel_activate";
    public static final String TRAVEL_CATALOG_URL = "/api/travel_catalog";
    public static final String TRAVEL_LINE_PATH = "/api/travel_line";
    public static final String UPDATE_LINE_CALENDAR = "/api/update_line_calendar";
    public static final String UPDATE_NAME = "/api/update_name";
    public static final String URL_CONTACTS = "/api/url_contacts";
    public static final String URL_GET_CODE = "/api/url_get_code";
    public static final String URL_REGIST = "/api/url_regist";
    public static final String URL_REGIST_SUCCESS = "/api/url_regist_success";
    public static final String USER_INFO_PATH = "/api/user_info";
    public static final String XUNJIA_LIST = "/api/xunjia_list";
    /**
     * adEventsPath, homeDataPath and noticePath have the same values as adEventPath, homeDataPath
     * and noticePath in ApiConfig, but the two classes keep separate constants.
     */
    public static final String adEventsPath = "/api/ad_events";
    public static final String addPath = "/api/add";
    public static final String addReview = "/api/add_review";
    public static final String askPriceList = "/api/ask_price_list";
    public static final String authCodePath = "/api/auth_code";
    public static final String authUrl = "/api/auth";
    public static final String autoLoginPath = "/api/auto_login";
    public static final String autoLoginTokenPath = "/api/auto_login_token";
    public static final String bindPhonePath = "/api/bind_phone";
    public static final String businessListPath = "/api/business_list";
    public static final String checkCodePath = "/api/check_code";
    public static final String cityStationPath = "/api/city_station";
    public static final String commentToMeUrl = "/api/comment_to_me";
    public static final String complaintDetailPath = "/api/complaint_detail";
    public static final String complaintReplyPath = "/api/complaint_reply";
    public static final String contactsPath = "/api/contacts";
    public static final String contactsSearchUrl = "/api/contacts_search";
    public static final String cookieUrl = "/api/cookie";
    public static final String exchangePath = "/api/exchange";
    public static final String feedbackPath = "/api/feedback";
    public static final String forceUpdatePath = "/api/force_update";
    public static final String getCodePath = "/api/get_code";
    public static final String groupMsgCost = "/api/group_msg_cost";
    public static final String homeDataPath = "/api/home_data";
    public static final String intervalPath = "/api/interval";
    public static final String lastMessagePath = "/api/last_message";
    public static final String likeReview = "/api/like_review";
    public static final String markReadPath = "/api/mark_read";
    public static final String markReadUrl = "/api/mark_read";
    public static final String marketInfoList = "/api/market_info_list";
    public static final String mineDetailUrl = "/api/mine_detail";
    public static final String myCommentListPath = "/api/my_comment_list";
    public static final String mySignSuppliers = "/api/my_sign_suppliers";
    public static final String myTravelLines = "/api/my_travel_lines";
    public static final String newContactsUrl = "/api/new_contacts";
    public static final String newsDetailPath = "/api/news_detail";
    public static final String newsDetailUrl = "/api/news_detail";
    public static final String newsInfoUrl = "/api/news_info";
    public static final String newsListPath = "/api/news_list";
    public static final String noticePath = "/api/notice";
    public static final String openStatisticsPath = "/api/open_statistics";
    /**
     * orderDetail is /api/shop_order_detail and orderDetailPath is /api/order_detail. Both are
     * relative, unlike the full ORDER_DETAIL address built in init.
     */
    public static final String orderDetail = "/api/shop_order_detail";
    public static final String orderDetailPath = "/api/order_detail";
    public static final String orderRatePath = "/api/order_rate";
    public static final String orderRefund = "/api/order_refund";
    public static final String payPath = "/api/pay";
    public static final String peerListPath = "/api/peer_list";
    public static final String personalInfoPath = "/api/personal_info";
    public static final String photoDelete = "/api/photo_delete";
    public static final String photoEdit = "/api/photo_edit";
    public static final String photoSceneryCity = "/api/photo_scenery_city";
    public static final String photoUpload = "/api/photo_upload";
    public static final String profileDetail = "/api/profile_detail";
    /**
     * profilePath and profileUrl are the same relative path; profilePrefix is a different, full
     * address under /m/profile/.
     */
    public static final String profilePath = "/api/profile";
    public static final String profileUrl = "/api/profile";
    public static final String relationPath = "/api/relation";
    public static final String replyReviewUrl = "/api/reply_review";
    public static final String reviewCountPath = "/api/review_count";
    public static final String reviewList = "/api/review_list";
    public static final String searchContacts = "/api/search_contacts";
    public static final String searchTravelLine = "/api/search_travel_line";
    public static final String sendCodeUrl = "/api/send_code";
    public static final String sendImageUrl = "/api/send_image";
    public static final String sendTextUrl = "/api/send_text";
    public static final String serverConfigPath = "/api/server_config";
    public static final String serviceTimePath = "/api/service_time";
    public static final String shelvesListPath = "/api/shelves_list";
    /** The widget appends its url-encoded, signed parameters as the value of sign. */
    public static final String shopStatPath = "/api/shop_stat?d=android&ver=3.6&sign=";
    /**
     * This is the same endpoint as shopStatPath without its fixed d, ver and sign query, so
     * nothing is expected to follow it.
     */
    public static final String shopStatUrl = "/api/shop_stat";
    public static final String travelActivateUrl = "/api/travel_activate";
    public static final String travelCatalogUrl = "/api/travel_catalog";
    public static final String updateJobUrl = "/api/update_job";
    public static final String updateOrderStatus = "/api/update_order_status";
    public static final String uploadPhoto = "/api/upload_photo";
    public static final String uploadUrl = "/api/upload";
    public static final String userInfoPath = "/api/user_info";
    public static final String userInfoUpdate = "/api/user_info_update";
    public static final String userInfoUrl = "/api/user_info";
    public static final String userProfile = "/api/user_profile";
    public static final String userStatusPath = "/api/user_status";
    public static final String verifyCodeUrl = "/api/verify_code";
    /**
     * Like every final String literal in this block, this is a compile-time constant, so classes
     * compiled against it keep the literal until they are recompiled.
     */
    public static final String viewCountPath = "/api/view_count";
}
