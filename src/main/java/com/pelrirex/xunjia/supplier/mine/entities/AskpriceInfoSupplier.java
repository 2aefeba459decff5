package com.pelrirex.xunjia.supplier.mine.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The inquiries that distributors sent to this supplier: status, msg and one page of entries
 * with the total count of all pages.
 */
public class AskpriceInfoSupplier extends BaseModel {
	public String status;
	public String msg;
	public Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		public int total;
		public List<AskpriceDataItemSupplier> list = new ArrayList<AskpriceDataItemSupplier>();

		public int getTotal() {
			return total;
		}

		public List<AskpriceDataItemSupplier> getList() {
			return list;
		}

		public void setList(List<AskpriceDataItemSupplier> list) {
			this.list = list;
		}
	}
}
