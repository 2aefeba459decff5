/*
 * Adds one conver string to BaseInfo; ContactsInfo and User extend it.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

public class TypeConverInfo extends BaseInfo {

    public String conver;
}
