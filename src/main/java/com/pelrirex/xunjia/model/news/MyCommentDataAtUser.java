/*
 * A user entry with uid and uName, listed in MyCommentDataItem.atUsers.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class MyCommentDataAtUser extends BaseModel{

	public String uid;
	public String uName;
	
	
}
