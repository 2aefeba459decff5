/*
 * Same shape as CommentTomeData: linkBase, a list of MyCommentDataItem, and total as a string.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class MyCommentData extends BaseModel{

	public String linkBase;
	public List<MyCommentDataItem> list;
	public String total;
	
}
