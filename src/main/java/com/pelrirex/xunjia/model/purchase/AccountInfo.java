/*
 * Account settlement response. Its data holds balance totals, commission amounts and counts, a
 * gold coin count and a list of settlement records.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

import java.util.ArrayList;

public class AccountInfo extends CustomDataModel {
	public Account data;

	public class Account extends BaseModel {
		/**
		 * total is a separate field from record_total, which counts settlement records.
		 */
		public int total;
		public int record_total; // 结算总记录
		public double available_balance; // 可用额度
		public double total_balance; // 总结算额
		public double free_poundage; // 手续费
		public double fz_balance; // 返佣现金
		public double fz_dealing;
		public double fz_xl; // 续签返佣
		public int fz_xl_num; // 续签返佣数量
		public double fz_mp; // 免票兑换
		public int fz_mp_num; // 免票数量
		public int gold_conins; // 出票金币
		/**
		 * Settlement records for this account; the field stays null unless it is assigned.
		 */
		public ArrayList<Record> list;
	}

	public class Record extends BaseModel {
		public long createTime;
		public String note;
		public double balance;
		public int type_balance;
		public int type; // 类型
		/**
		 * Starts false for every new record.
		 */
		public boolean checked = false;
	}
}
