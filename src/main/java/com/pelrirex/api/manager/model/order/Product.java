/*
 * Holds product details in public string fields.
 */
package com.pelrirex.api.manager.model.order;

import com.pelrirex.api.BaseInfo;

public class Product extends BaseInfo {
    // product模块字段
    public String id;
    /**
     * Starts as an empty string rather than null, as from_cityname does, so these two are safe to
     * concatenate without a null check.
     */
    public String name = "";
    public String type;
    public String price;
    public String logo_url;
    public String url;
    public String from_cityname = "";
}
