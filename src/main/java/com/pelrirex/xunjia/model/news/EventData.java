/*
 * Serializable block with its own title, url and img, plus a list of EventDataItem entries that
 * carry the same three fields.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class EventData extends BaseModel implements Serializable{

	private static final long serialVersionUID = -8969487022694770086L;
	public String title;
	public String url;
	public String img;
	public List<EventDataItem> list;
	
}
