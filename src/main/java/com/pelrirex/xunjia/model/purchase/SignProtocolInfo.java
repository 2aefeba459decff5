/*
 * Response for a signing protocol: data holds the protocol content text, the supplier and company
 * contact details in UserInfo.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;
import com.pelrirex.xunjia.model.CustomDataModel;

public class SignProtocolInfo extends CustomDataModel {

	public Data data;

	public class Data extends BaseModel {
		public String content;
		public Supplier suppliers;
		public UserInfo userinfo;
	}

	public class UserInfo extends BaseModel {
		public String company;
		public String fax;
		public String address;
		public String phone;
	}
}
