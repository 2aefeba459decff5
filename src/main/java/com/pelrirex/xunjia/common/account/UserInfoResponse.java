/*
 * Response holding a status string and a User under data.
 */
package com.pelrirex.xunjia.common.account;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class UserInfoResponse extends BaseModel {

    public String status;
    public User data;

}
