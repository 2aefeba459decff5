/*
 * Describes one news item through public fields with no accessors or logic. Ints and the long
 * default to 0 and strings to null until assigned.
 */
package com.pelrirex.api.manager.model.industry;

import com.pelrirex.api.BaseInfo;

public class NewsInfo extends BaseInfo {
    public String id;
    public String link;
    public String time;
    public String title;
    public String linkPath;
    public int channel;
    public String summary;
    public String imgPath;
    public String subClass;
    public long rc_update_time;
    public int read;
    public int rCount;
    public int vCount;
    public int flag;
}
