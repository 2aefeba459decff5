/*
 * Holds one page of news: linkBase and imgBase strings, endofList and total flags kept as text, a
 * top list, a main list, and a zaobao NewsPaper object.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class TravelNewData extends BaseModel implements Serializable {
    private static final long serialVersionUID = 5768696393070439753L;
    public String linkBase;
    public String imgBase;
    public String endofList;
    public String total;

    /**
     * top and list use different element types, so an entry cannot move between them without
     * building a new object.
     */
    public List<TravelNewTopDataItem> top;
    public List<TravelNewDataItem> list;
    /**
     * zaobao is a single NewsPaper object rather than a list.
     */
    public NewsPaper zaobao;
}
