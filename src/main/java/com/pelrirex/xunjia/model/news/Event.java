/*
 * Extends BaseModel directly, pairing a status string with an EventData payload.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class Event extends BaseModel {

	public String status;
	public EventData data;
	
}
