/*
 * Insurance product list response: status, message, and TypeItems each holding a product code,
 * display name, price and choice flag. clone copies each TypeItem and marks the first copy chosen,
 * so a cloned list starts with its first product selected. Copies made this way are what
 * InsuranceItem holds per passenger, and choice is read by AirTicketInsurance.upload.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InsurancesType extends BaseModel implements Serializable,
		Cloneable {

	private static final long serialVersionUID = 1L;
	private int status;
	private String msg = "";
	private List<TypeItem> data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<TypeItem> getData() {
		return data;
	}

	public void setData(List<TypeItem> data) {
		this.data = data;
	}

	/**
	 * Inner, not static: each TypeItem holds a reference to the InsurancesType that created it,
	 * and its clone keeps that same reference.
	 */
	public class TypeItem extends BaseModel implements Serializable, Cloneable {

		private static final long serialVersionUID = 1L;
		private String product_code = ""; // 保险类型
		private String show_name = ""; // 显示名称
		private String price = ""; // 保险价格
		/**
		 * Starts false; AirTicketInsurance.upload lists a passenger under a product only where
		 * this flag is true.
		 */
		private boolean choice = false; // 是否选择买该保险

		@Override
		public TypeItem clone() throws CloneNotSupportedException {
			
			// Shallow copy, which is enough because the fields are immutable strings and a
			// boolean.
			return (TypeItem) super.clone();
		}

		public boolean isChoice() {
			return choice;
		}

		public void setChoice(boolean choice) {
			this.choice = choice;
		}

		public String getProduct_code() {
			return product_code;
		}

		public void setProduct_code(String product_code) {
			this.product_code = product_code;
		}

		public String getShow_name() {
			return show_name;
		}

		public void setShow_name(String show_name) {
			this.show_name = show_name;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

	}

	// 复制时第一款保险默认选中
	@Override
	public InsurancesType clone() throws CloneNotSupportedException {
		// Shallow copy first; data is then replaced so the copy does not share the source's list.
		InsurancesType type = (InsurancesType) super.clone();
		if (data != null) {
			
			// Example: items A, B and C with none chosen become copies with A chosen and B and C
			// unchanged. If B was already chosen in the source, its copy stays chosen too, so two
			// items can be chosen.
			List<TypeItem> dataTemp = new ArrayList<TypeItem>(data.size());
			for (int i = 0; i < data.size(); i++) {
				TypeItem item = data.get(i).clone();
				if (i == 0) {
					// setChoice runs on the copied item, so this object's
					// first item is left as it was.
					item.setChoice(true);
				}
				dataTemp.add(item);

			}
			type.setData(dataTemp);
			return type;
		} else {
			// Null data stays null on the copy, unlike InsuranceItem.clone, which substitutes an
			// empty list.
			return type;
		}

	}

}
