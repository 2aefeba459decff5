/*
 * Paged list body: total and np strings alongside the XunjiaModelDataItem list.
 */
package com.pelrirex.xunjia.model.business;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;
import java.util.List;

public class XunjiaModelData extends BaseModel implements Serializable {
	private static final long serialVersionUID = -2276843958489242578L;
	public String total;
	public String np;
	/**
	 * Null until set, so check it before iterating.
	 */
	public List<XunjiaModelDataItem> list;
}
