/*
 * Notice record plus the string codes its fields are matched against. CLASS1 codes name a
 * category, and CLASS2 codes name a subtype. CLASS2 values repeat across categories, so "0" is an
 * account notice under system but an approval under contact. A CLASS2 value therefore has meaning
 * only together with its CLASS1 value.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class MessageNotice extends BaseModel {
	/**
	 * Categories are numbered "0" to "5".
	 */
	public static final String CLASS1_SYSTEM = "0";
	public static final String CLASS1_CONTACT = "1";
	public static final String CLASS1_BLOG = "2";
	public static final String CLASS1_SHOP = "3";
	public static final String CLASS1_DIY = "4";
	public static final String CLASS1_B2B = "5";

	/**
	 * Word forms exist next to the numeric codes, so a system category may arrive as "0" or
	 * "account"; a match on the numeric code alone misses the word form.
	 */
	public static final String CLASS1_SYSTEM_OLD = "account";
	public static final String CLASS1_CONTACT_OLD = "contact";

	public static final String CLASS2_SYSTEM_ACCOUNT = "0";
	public static final String CLASS2_SYSTEM_NOTICE = "1";
	public static final String CLASS2_SYSTEM_ANNOUNCEMENT = "2";

	/**
	 * System subtypes: account, notice and announcement take 0 to 2, finance 10 and event 20.
	 */
	public static final String CLASS2_SYSTEM_FINANCE = "10";
	public static final String CLASS2_SYSTEM_EVENT = "20";

	public static final String CLASS2_CONTACT_APPROVED = "0";
	public static final String CLASS2_CONTACT_REQUEST = "1";

	/**
	 * Word forms of the two contact subtypes, matching "0" approved and "1" request.
	 */
	public static final String CLASS2_CONTACT_APPROVED_OLD = "approved";
	public static final String CLASS2_CONTACT_REQUEST_OLD = "request";

	public static final String CLASS2_BLOG_COMMENT = "0";
	public static final String CLASS2_BLOG_REPLY = "1";

	/**
	 * Shop subtypes group by tens: 0 and 1 are product lock and cancel, 10 to 12 are orders, 20 is
	 * a note, and 30 and 31 are complaint and report.
	 */
	public static final String CLASS2_SHOP_P_LOCK = "0";
	public static final String CLASS2_SHOP_P_CANCEL = "1";
	public static final String CLASS2_SHOP_NOTE = "20";
	public static final String CLASS2_SHOP_COMPLAINT = "30";
	public static final String CLASS2_SHOP_REPORT = "31";
	public static final String CLASS2_SHOP_O_NEW = "10";
	public static final String CLASS2_SHOP_O_PAY = "11";
	public static final String CLASS2_SHOP_O_CANCEL = "12";

	public static final String CLASS2_DIY_NEW_PLAN = "1";
	public static final String CLASS2_DIY_NEW_ORDER = "2";
	public static final String CLASS2_DIY_ORDER_CLOSE = "3";

	/**
	 * B2B subtypes: orders take 0 to 6, refunds 10 to 12, products 20 and 21, and signing 30 to
	 * 32.
	 */
	public static final String CLASS2_B2B_PRODUCT_EXPIRE = "20";
	public static final String CLASS2_B2B_PRODUCT_DISABLE = "21";
	public static final String CLASS2_B2B_ORDER_NEW = "0";
	public static final String CLASS2_B2B_ORDER_CANCEL = "1";
	public static final String CLASS2_B2B_ORDER_FINISH = "2";
	public static final String CLASS2_B2B_ORDER_CONFIRM = "3";
	public static final String CLASS2_B2B_ORDER_INVALID = "4";
	public static final String CLASS2_B2B_ORDER_REMIND = "5";
	public static final String CLASS2_B2B_ORDER_RATE = "6";
	public static final String CLASS2_B2B_REFUND_NEW = "10";
	public static final String CLASS2_B2B_REFUND_CLOSE = "11";
	public static final String CLASS2_B2B_REFUND_TIMEOUT = "12";
	public static final String CLASS2_B2B_SIGN_NEW = "30";
	public static final String CLASS2_B2B_SIGN_SUCCESS = "31";
	public static final String CLASS2_B2B_SIGN_FAIL = "32";

	/**
	 * Here "0" means read and "1" unread, the reverse of MessageSms. These statics are not final.
	 */
	public static String ISREAD = "0";
	public static String UNREAD = "1";

	public String id;
	public String user_id;
	public String t;
	public String t1;
	public String t2;
	public String ct;
	public String st;
	public String time;
	public String stat_local;
	public String pid;
	/**
	 * These three start at false, 0 and false, and nothing in this class sets them.
	 */
	public boolean foldStatus = false;
	public int contextActualH = 0;
	public boolean is_open = false;
}
