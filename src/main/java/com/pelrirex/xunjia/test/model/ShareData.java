/*
 * Nested model of a share response. responseData holds an int code and data, whose shareEntity
 * carries the title, content, image URL and target URL to share.
 */
package com.pelrirex.xunjia.test.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ShareData extends BaseModel {
	public ResponseData responseData;

	public class ResponseData extends BaseModel {
		public int code;
		public Data data;

		public class Data extends BaseModel {
			public ShareEntity shareEntity;

			public class ShareEntity extends BaseModel {

				public String content;

				public String imgUrl;

				public String title;

				public String url;
			}
		}
	}
}
