/*
 * A linkBase string, a list of CommentTomeDataItem entries, and the total as a string.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class CommentTomeData extends BaseModel{

	public String linkBase;
	public List<CommentTomeDataItem> list;
	public String total;
		
	
}
