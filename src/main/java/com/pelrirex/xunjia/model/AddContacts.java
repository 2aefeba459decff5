/*
 * Response model pairing a status string with a list of strings as its data.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class AddContacts extends BaseModel {

    public String status;
    public List<String> data;

}
