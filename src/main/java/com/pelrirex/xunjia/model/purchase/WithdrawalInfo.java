/*
 * Withdrawal response: data holds available_balance and free_poundage as doubles, plus a list of
 * EnchashmentInfo accounts. Each account has account, username, an int checked value, a double
 * proport and an int account_id.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;
import com.pelrirex.xunjia.model.CustomDataModel;

import java.util.List;

public class WithdrawalInfo extends CustomDataModel {
	
	public Enchashment data;

	public class Enchashment extends BaseModel {
		public double available_balance;
		public double free_poundage;
		public List<EnchashmentInfo> list;
	}
	
	public class EnchashmentInfo extends BaseModel {
		public String account;
		public int checked;
		public String username;
		public double proport;
		public int account_id;
	}
}
