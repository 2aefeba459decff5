package com.pelrirex.api.manager.model.peer;

import com.pelrirex.api.BaseInfo;
import com.pelrirex.api.manager.model.db.PeerNewInfo;

import java.util.List;

/**
 * The new peers (requests and contacts) of the user.
 */
public class PeerNewsInfo extends BaseInfo {
    public List<PeerNewInfo> list;
}
