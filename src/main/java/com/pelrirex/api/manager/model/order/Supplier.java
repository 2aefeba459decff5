/*
 * Holds supplier contact details as public string fields, with no logic or defaults.
 */
package com.pelrirex.api.manager.model.order;

import com.pelrirex.api.BaseInfo;

public class Supplier extends BaseInfo {
    // supplier模块字段
    public String id;
    public String logo;
    public String logo_url;
    public String name;
    public String short_name;
    public String tel;
    public String fax;
    public String address;
    public String zone;
    public String type;
}
