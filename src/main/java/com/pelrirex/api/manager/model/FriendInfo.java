/*
 * Pairs a friend uid with a list of group ids, both kept as strings.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
 *
 {
	"gids": ["2", "5", "7"],
	"fuid": "12345567"
}

 */
public class FriendInfo extends BaseInfo{
    public String fuid;
    public List<String> gids;
}
