package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * <pre>
 * "data": {
 * "postNum": "9",
 * "costJifen": "57"
 * }
 * </pre>
 */
public class MessageGroupCost extends BaseInfo {

    /**
     * Both counts stay strings, as in the sample values "9" and "57".
     */
    public String postNum;
    public String costJifen;
}
