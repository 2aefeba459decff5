/*
 * Holds the single imgUrl string returned in an upload response's data.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * {"errno":0,
 * "data":{"imgUrl":""},
 * "timestamp":"1488719781630224"}
 */
public class UploadImageInfo  extends BaseInfo{
    public String imgUrl;
}
