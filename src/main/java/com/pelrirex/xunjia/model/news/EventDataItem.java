/*
 * Serializable entry with title, url and img strings, the same fields EventData declares at its
 * top level.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class EventDataItem extends BaseModel implements Serializable{

	private static final long serialVersionUID = 7379210991779531592L;
	
	public String title;
	public String url;
	public String img;
	
}
