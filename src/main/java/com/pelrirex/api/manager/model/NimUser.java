/*
 * An accid and token pair; User.nim holds one of these.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

public class NimUser extends BaseInfo {
    public String accid;
    public String token;
}
