/*
 * Extends CustomDataModel, holding a CommentTomeData payload in data.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.model.CustomDataModel;

public class CommentTome extends CustomDataModel{

	public CommentTomeData data;
	
}
