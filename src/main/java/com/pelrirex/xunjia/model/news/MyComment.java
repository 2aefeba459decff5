/*
 * Extends CustomDataModel, holding a MyCommentData payload in data.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.model.CustomDataModel;

public class MyComment extends CustomDataModel{

	public MyCommentData data;
	
}
