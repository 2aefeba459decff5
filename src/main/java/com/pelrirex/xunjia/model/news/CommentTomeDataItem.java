/*
 * A single comment record; every field, from newsID and review to pID and pReview, is a String.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class CommentTomeDataItem extends BaseModel{

	public String newsID;
	public String pID;
	public String pReview;
	public String newsTitle;
	public String uName;
	public String reviewID;
	public String review;
	public String createAt;
	public String uid;
	
	
}
