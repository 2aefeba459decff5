/*
 * Base for response models that carry a string status and msg, such as AutoLoginToken.
 */
package com.pelrirex.xunjia.common.frame.ui.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class CustomDataModel extends BaseModel {
	public String status;
	public String msg;
}
