/*
 * Holds the insurance types returned for selection: a status, a message and a TypeItem list. Each
 * TypeItem holds a product code, display name, price and choice flag. Cloning gives independent
 * TypeItem copies, so selections can be edited per copy.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InsurancesType extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private int status;
	private String msg;

	private List<TypeItem> data;

	/**
	 * msg starts empty, while status is 0 and data is null until set.
	 */
	public InsurancesType() {
		msg = "";
	}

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
	 * Marks the first type chosen on the copy only; the source list is left as it was. Null data
	 * stays null on the copy.
	 */
	@Override
	public InsurancesType clone() throws CloneNotSupportedException {
		InsurancesType mCopy = null;
		mCopy = (InsurancesType) super.clone();
		if (null != data) {
			// The capacity is preset to the source size, so the copy fills without resizing.
			ArrayList<TypeItem> items = new ArrayList<TypeItem>(data.size());
			for (int i = 0; i < data.size(); i++) {
				TypeItem item = data.get(i).clone();
				if (i == 0) {
					item.setChoice(true);
				}
				items.add(item);
			}
			mCopy.setData(items);
		}
		return mCopy;
	}

	/**
	 * Non-static inner class; the super.clone in its clone keeps the same enclosing InsurancesType
	 * reference, so copies still point to the original outer object.
	 */
	public class TypeItem extends BaseModel implements Serializable, Cloneable {

		private static final long serialVersionUID = 1L;

		private String product_code;
		private String show_name;
		private String price;
		/**
		 * Every new TypeItem starts unchosen; the flag changes only through setChoice.
		 */
		private boolean choice = false;

		public TypeItem() {
			product_code = "";
			show_name = "";
			price = "";
		}

		@Override
		public TypeItem clone() throws CloneNotSupportedException {
			// Shallow copy; strings are immutable, so the copy's fields can be reset without
			// affecting the source.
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
}
