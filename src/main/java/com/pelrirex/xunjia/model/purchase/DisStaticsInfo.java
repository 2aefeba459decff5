/*
 * Statistics response holding an int status and a DisShareDisData block. The block holds tourist
 * and order counts, order amounts, cashback and profit totals, all private behind plain getters
 * and setters. DisShareDisData is a non-static inner class, so each instance belongs to a
 * DisStaticsInfo. Numeric fields read 0 until set, and data reads null.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

public class DisStaticsInfo extends BaseModel {

	/**
	 * Stays null until setData is called or a parser fills it, so callers of getData must handle
	 * null.
	 */
	private DisShareDisData data;
	private int status;

	public DisShareDisData getData() {
		return data;
	}

	public void setData(DisShareDisData data) {
		this.data = data;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public class DisShareDisData extends BaseModel {
		/**
		 * 今天的用户量
		 */
		private int today_tourist_num;

		private int uid;
		private int yesterday_tourist_num;
		/**
		 * Amounts and totals are doubles, while tourist and order counts are ints.
		 */
		private double total_cashback_amount;
		private double total_profit;
		/**
		 * A double on its own, separate from the yesterday_* counters that follow.
		 */
		private double yesterday;
		private double total_order_amount;
		private double yesterday_order_amount;
		/**
		 * A long, unlike today_tourist_num, which is an int.
		 */
		private long today;
		private int total_tourist_num;
		private int yesterday_order_num;
		private int total_order_num;

		public int getToday_tourist_num() {
			return today_tourist_num;
		}

		public void setToday_tourist_num(int today_tourist_num) {
			this.today_tourist_num = today_tourist_num;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public int getYesterday_tourist_num() {
			return yesterday_tourist_num;
		}

		public void setYesterday_tourist_num(int yesterday_tourist_num) {
			this.yesterday_tourist_num = yesterday_tourist_num;
		}

		public double getTotal_cashback_amount() {
			return total_cashback_amount;
		}

		public void setTotal_cashback_amount(double total_cashback_amount) {
			this.total_cashback_amount = total_cashback_amount;
		}

		public double getTotal_profit() {
			return total_profit;
		}

		public void setTotal_profit(double total_profit) {
			this.total_profit = total_profit;
		}

		public double getYesterday() {
			return yesterday;
		}

		public void setYesterday(double yesterday) {
			this.yesterday = yesterday;
		}

		public double getTotal_order_amount() {
			return total_order_amount;
		}

		public void setTotal_order_amount(double total_order_amount) {
			this.total_order_amount = total_order_amount;
		}

		public double getYesterday_order_amount() {
			return yesterday_order_amount;
		}

		public void setYesterday_order_amount(double yesterday_order_amount) {
			this.yesterday_order_amount = yesterday_order_amount;
		}

		public long getToday() {
			return today;
		}

		public void setToday(long today) {
			this.today = today;
		}

		public int getTotal_tourist_num() {
			return total_tourist_num;
		}

		public void setTotal_tourist_num(int total_tourist_num) {
			this.total_tourist_num = total_tourist_num;
		}

		public int getYesterday_order_num() {
			return yesterday_order_num;
		}

		public void setYesterday_order_num(int yesterday_order_num) {
			this.yesterday_order_num = yesterday_order_num;
		}

		public int getTotal_order_num() {
			return total_order_num;
		}

		public void setTotal_order_num(int total_order_num) {
			this.total_order_num = total_order_num;
		}

	}

}
