/*
 * Holds rCount, imgPath, title and summary, all as strings.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class NewInfoData extends BaseModel{


	public String rCount;
	public String imgPath;
	public String title;
	public String summary;
	
}
