/*
 * Extends CustomDataModel, holding a NewInfoData payload in data.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.model.CustomDataModel;

public class NewInfo extends CustomDataModel{

	public NewInfoData data;
	
}
