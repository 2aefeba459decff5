/*
 * Describes a headline entry by url, title and img, plus a list of EventDataItem entries that
 * carry those same three fields.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class EventData extends BaseModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds; writing succeeds
     * only if the list field holds a serializable List implementation.
     */
    private static final long serialVersionUID = -8969487022694770086L;
    public String url;
    public String title;
    public String img;
    public List<EventDataItem> list;
}
