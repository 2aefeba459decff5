package com.pelrirex.xunjia.supplier.mine.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The supplier's distributor list as the server returns it: status, msg and one page of entries
 * with the total count of all pages.
 */
public class DistributorInfo extends BaseModel {
	public String status;
	public String msg;
	public Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		public int total;
		public List<DistributorDataItem> list = new ArrayList<DistributorDataItem>();

		public int getTotal() {
			return total;
		}

		public List<DistributorDataItem> getList() {
			return list;
		}

		public void setList(List<DistributorDataItem> list) {
			this.list = list;
		}
	}
}
