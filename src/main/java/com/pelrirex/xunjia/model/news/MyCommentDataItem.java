/*
 * One comment with its news item, review text and time, a set of p-prefixed fields, and an atUsers
 * list of MyCommentDataAtUser entries.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class MyCommentDataItem extends BaseModel{

	public String newsID;
	public String newsTitle;
	public String createAt;
	public String pUID;
	public String reviewID;
	public String review;
	public String pCreateAt;
	public String pReview;
	public String pUName;
	
	public String pID;
	public List<MyCommentDataAtUser> atUsers;
	
}
