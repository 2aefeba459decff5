package com.example.hybrid.core;

/**
 * 内置常量.
 */

public interface HybridConstant {

    /* Url前缀 */
    /**
     * Url内置标识,除了顶tag外，使用内置标识以Hybrid方式打开
     */
    String PREFIX = "xxxlt";
    String XXJS = "xxjsapi";
    String XXJS_PREFIX = XXJS + "://";
    /**
     * Hybrid版本线上、Preview分离
     */
    String VERSION_HOST = "http://h5.qa.hybrid.example";
    /**
     * Hybrid离线数据
     */
    String FILE_HYBRID_DATA_PATH = "hybrid_webapp";
    String FILE_HYBRID_DATA_VERSION = "hybrid_data_version";
    /**
     * 处理xxjsapi和xxxlt分享上一页
     */
    String XXJS_REUSE_BACK_FORWARD = "xxjs_reuse_backforward";
    String XXJS_REUSE_BF_FOCUS_PARAMS = "xxjs_reuse_bf_focus_params";

    /**
     * APP JsBridge接口
     */
    String JS_INTERFACE = "JsWriteJourney";

    /**
     * custom tag param(LoadUrl).
     */
    String PAGE_CALLBACK = "callback";
    String PAGE_ARGS = "args";
    String PAGE_PARAM = "param";
    String PAGE_METHOD = "method";

    /**
     * NativeCallJs  Method
     */
    String METHOD_PAGE_START = "page.start";
    String METHOD_PAGE_BACK = "page.back";
    String METHOD_SET_TITLE = "ui.title.setTitle";
    String METHOD_TITLE_ADD_ACTION_BUTTON = "ui.title.addActionButton";
    String METHOD_SHOW_LOADING = "ui.loading.show";
    String METHOD_HIDE_LOADING = "ui.loading.hide";
    String METHOD_SHOW_TOAST = "ui.toast";
    String METHOD_SHOW_DIALOG = "ui.dialog.show";
    String METHOD_TITLE_REMOVE_BUTTON_BY_TAG = "ui.title.removeBtnByTag";
    String METHOD_TITLE_SET_SEGMENTS = "ui.title.setSegmentTitle";
    String METHOD_TITLE_REMOVE_ALL_BUTTON = "ui.title.removeBtnAll";
    String METHOD_TITLE_SET_CLICKABLE = "ui.title.setClickableTitle";
    String METHOD_SHARE_PAGE_TO_CURRENT_CHAT = "sharePageToCurrentChat";
    String METHOD_GET_HISTORY = "page.getHistory";
    String METHOD_REMOVE_HISTORY_ITEM = "page.removeHistoryItemAtIndex";
    String METHOD_GET_ACCOUNT = "account.getAccount";
    String METHOD_GET_DEVICE_INFO = "device.getDeviceInfo";
    String METHOD_GET_LOACATION = "location.getLocation";
    String METHOD_GET_ENV_INFO = "app.getEnvInfo";

    /**
     * Hybrid format
     */
    String HOST_WEB_INNER = "web_inner";
    String HOST_WEB = "web";

    /**
     * Hybrid feature switch
     */
    String INTENT_ACTION = "medlinker.hybrid.";
    String INTENT_EXTRA_KEY_HASNAVGATION = "intent_extra_key_hasnavgation";
    String INTENT_EXTRA_KEY_ANIMATION = "intent_extra_key_animation";
    String INTENT_EXTRA_KEY_TOPAGE = "intent_extra_key_topage";

    /**
     * toolbar
     */
    String SEGMENT_DEF_ARROW = "ic_title_arrow_down";
    int TITLE_ICON_POST_LEFT = 1;

    /**
     * share
     */
    String SHARE_APP_DEFAULT_URL = "http://m.app.example/static/img/app_icon_square.png";
}
