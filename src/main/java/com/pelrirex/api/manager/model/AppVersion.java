package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * <pre>
 * {
 *     "weblink": "",
 *     "content": "多种支付方式，更方便",
 *     "isUpdate": "1",
 *     "force_update": "1",
 *     "confirm_btn_title": "下载更新",
 *     "update_url": "",
 *     "type": "1",
 *     "version_name": "v8.5.5",
 *     "title": "发现新版本 v8.5.5"
 * }
 * </pre>
 *
 */
public class AppVersion extends BaseInfo {

    /**
     * Fields stay strings to match the sample, where flags such as isUpdate and force_update
     * arrive quoted, for example "1".
     */
    public String version_name;
    /**
     * 下载地址
     */
    public String update_url;

    public String weblink;

    public String confirm_btn_title;

    public String content;

    public String title;

    public String isUpdate;

    public String force_update;

    public String type;
}
