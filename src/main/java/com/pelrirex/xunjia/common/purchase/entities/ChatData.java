/*
 * Carries one chat card's details. Gson's SerializedName annotation maps each JSON key to a field,
 * so field names may differ from the keys.
 */
package com.pelrirex.xunjia.common.purchase.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * ChatData
 */
public class ChatData extends BaseModel {

	@SerializedName("type")
	public String type;

	@SerializedName("title")
	public String title;

	@SerializedName("supplier_name")
	public String supplierName;

	/**
	 * Every field here is a String, so parsing numbers such as price or inventory is left to
	 * callers.
	 */
	@SerializedName("supplier_cid")
	public String supplierCId;

	@SerializedName("short_name")
	public String shortName;

	@SerializedName("price")
	public String price;

	@SerializedName("name")
	public String name;

	@SerializedName("logo_url")
	public String logoUrl;

	@SerializedName("inventory")
	public String inventory;

	@SerializedName("flag")
	public String flag;

	/**
	 * Gson matches on the key string, not on the field name, so this key must stay spelled exactly
	 * as the payload spells it.
	 */
	@SerializedName("from_cityanme")
	public String fromCityName;

	@SerializedName("collect_status")
	public String collectStatus;

	@SerializedName("url")
	public String url;


}
