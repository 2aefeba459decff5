/*
 * One cookie record of domain, name, value and expiry strings; User.cookies holds a list of these.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * {
 "domain": "",
 "name": "",
 "value": "chat",
 "expire_at": 1478252400
 }

 */
public class Cookie extends BaseInfo {
    public String domain;
    public String name;
    public String value;
    public String expire_at;
}
