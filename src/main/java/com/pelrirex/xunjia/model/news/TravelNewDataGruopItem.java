/*
 * Holds two strings, date and date_cn; unlike TravelNewDataItem it is not Serializable.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class TravelNewDataGruopItem extends BaseModel{

	public String date;
	public String date_cn;
	
	
}
