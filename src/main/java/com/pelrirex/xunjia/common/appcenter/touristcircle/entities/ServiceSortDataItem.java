/*
 * Holds one ranked entry's id, name, imgPath, jifen, city, NO, score and views as Strings, so
 * sorting by any of them compares text unless parsed.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class ServiceSortDataItem extends BaseModel implements Serializable {
    private static final long serialVersionUID = -2092045615041953437L;
    public String id;
    public String name;
    public String imgPath;
    public String jifen;
    public String city;
    public String NO;
    public String score;

    public String views;
}
