/*
 * Generic response holding only a status string and a message.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

public class CustomDataModel extends BaseModel {

    public String status;
    public String msg;

}
