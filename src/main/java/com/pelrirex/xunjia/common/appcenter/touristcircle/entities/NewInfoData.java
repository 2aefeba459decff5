/*
 * Holds a title, summary, imgPath and rCount as Strings, and rCount needs parsing before any
 * numeric use.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class NewInfoData extends BaseModel {
    public String title;
    public String summary;
    public String imgPath;
    public String rCount;
}
