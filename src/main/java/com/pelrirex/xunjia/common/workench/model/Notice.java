/*
 * Holds a status string and one notice in Data: its cid, title and url as strings and addtime as a
 * long.
 */
package com.pelrirex.xunjia.common.workench.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class Notice extends BaseModel implements Serializable {
	public String status;
	public Data data;

	public class Data extends BaseModel implements Serializable {
		public String cid;
		public String title;
		public long addtime;
		public String url;
	}
}
