/*
 * Holds a response with a status, a message and a Data payload of two strings and an integer cost.
 */
package com.pelrirex.xunjia.common.peer_new.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ApplyOpenResponse extends BaseModel {
    public String status;
    public String msg;
    public Data data;

    public static class Data extends BaseModel {
        public String accessibleBefore;
        public String accessibleNew;
        public int cost;
    }
}
