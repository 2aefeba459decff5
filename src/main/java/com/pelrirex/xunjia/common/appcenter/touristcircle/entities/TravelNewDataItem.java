/*
 * Carries one news entry as String fields, covering its id, title, imgPath, linkPath, summary,
 * time, flag, channel, counts, read state and subClass, plus one numeric timestamp.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class TravelNewDataItem extends BaseModel implements Serializable {
    private static final long serialVersionUID = -1403514389279513795L;
    public String id;
    public String title;
    public String imgPath;
    public String linkPath;
    public String summary;
    public String time;
    public String flag;
    public String channel;
    public String rCount;
    public String read;
    public String vCount;
    public String subClass;

    /**
     * rc_update_time is the only primitive field, so it defaults to 0 rather than null when never
     * assigned.
     */
    public long rc_update_time;
}
