/*
 * Holds a status string and a nested Data whose list carries the AdEventItem entries; both levels
 * extend BaseModel and are Serializable.
 */
package com.pelrirex.xunjia.common.workench.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class AdEvent extends BaseModel implements Serializable {
	public String status;
	public Data data;
	
	public class Data extends BaseModel implements Serializable {
		public List<AdEventItem> list;
	}
}
