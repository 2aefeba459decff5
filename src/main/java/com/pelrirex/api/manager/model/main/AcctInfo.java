/*
 * Holds account details in public fields. Amounts such as balance and jinbi are strings, while
 * daoyou_level and the three cert fields are ints that default to 0.
 */
package com.pelrirex.api.manager.model.main;

import com.pelrirex.api.BaseInfo;

public class AcctInfo extends BaseInfo {
	public String name;
	public String contact_name;
	public String company;
	public String jifen;
	public String jinbi;
	public String homepage;
	public String avatar;
	public String balance;
	public int daoyou_level;
	public String guwen_level;
	public int cert_mask;
	public int cert_failed_mask;
	public int cert_mask_processing_mask;
	public String coupon_balance;

}
