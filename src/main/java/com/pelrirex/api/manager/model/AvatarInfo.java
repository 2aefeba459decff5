/*
 * Holds one avatar record: a thumbnail id, its URL and a creation time, all kept as strings.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * <pre>
 * {
 * "thumbId": "",
 * "thumbUrl": "",
 * "createTime": "1539141530"
 * }
 * </pre>
 */
public class AvatarInfo extends BaseInfo {

    public String thumbId;
    public String thumbUrl;
    public String createTime;
}
