package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * The morning paper shown above the news list: its text, date and page address.
 */
public class NewsPaper extends BaseModel implements Serializable {
    public String content;
    public String date;
    public String link;
}
