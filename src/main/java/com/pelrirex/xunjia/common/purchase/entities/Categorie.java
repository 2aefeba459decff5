/*
 * Holds a category's numeric id and its display name as plain public fields.
 */
package com.pelrirex.xunjia.common.purchase.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class Categorie extends BaseModel {

	public Categorie() {

	}

	public int categories_id;
	public String categories_name;
}
