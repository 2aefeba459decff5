/*
 * Mirrors ServiceSortDataItem field for field as a separate Serializable type, holding the user
 * entry of ServiceSortData.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class ServiceSortDataUser extends BaseModel implements Serializable {
    private static final long serialVersionUID = -1291662699892058317L;
    public String id;
    public String name;
    public String imgPath;
    public String jifen;
    public String city;
    /**
     * NO and score are Strings, so comparing them as text puts "10" before "9"; parse them before
     * ordering numerically.
     */
    public String NO;
    public String score;

    public String views;
}
