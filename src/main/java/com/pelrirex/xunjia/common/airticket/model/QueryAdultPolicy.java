/*
 * Wraps an adult policy response: an int status and the AdultPolicy data that Policy.writeAdult
 * can copy.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class QueryAdultPolicy extends BaseModel implements Serializable {
    private static final long serialVersionUID = 2933136602563738548L;
    public int status;
    public AdultPolicy data;
}
