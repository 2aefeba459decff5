/*
 * A selectable type entry with a numeric ID, a label and a selection flag.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class InvalidTypeInfo extends BaseModel {

	public int ID;

	public String type;

	public boolean isSelect;
}
