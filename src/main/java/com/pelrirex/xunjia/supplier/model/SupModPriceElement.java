/*
 * Holds a price type id with its person and room counts.
 */
package com.pelrirex.xunjia.supplier.model;

import com.pelrirex.xunjia.entity.BaseModel;

public class SupModPriceElement extends BaseModel {
	public String p_type_id;

	public int person_num;

	public int p_room_num;
}
