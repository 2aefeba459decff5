/*
 * Wraps a child policy response: an int status and the ChildPolicy data that Policy.writeChild can
 * copy.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class QueryChildPolicy extends BaseModel implements Serializable {
    private static final long serialVersionUID = 7414398059149819157L;
    public int status;
    public ChildPolicy data;
}
