/*
 * Holds the insurance choices for one ticket order: a count, a price, and one InsuranceItem per
 * passenger. clone returns a deep copy of the passenger list, not of this object. upload builds a
 * JSON array that groups passengers under each insurance product.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;
import com.pelrirex.xunjia.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirTicketInsurance extends BaseModel implements Serializable,
		Cloneable {
	private String number = "";
	private String price = "";
	private ArrayList<InsuranceItem> list;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public ArrayList<InsuranceItem> getList() {
		return list;
	}

	// 返回各乘机人保险项的深拷贝列表
	@Override
	public ArrayList<InsuranceItem> clone() throws CloneNotSupportedException {
		// A null list gives an empty list. Otherwise each item goes through InsuranceItem.clone,
		// which also copies that passenger's TypeItem list.
		ArrayList<InsuranceItem> items = new ArrayList<InsuranceItem>();
		if (list != null) {
			for (InsuranceItem item : list) {
				items.add(item.clone());
			}
			return items;
		} else {
			return items;
		}

	}

	public void setList(ArrayList<InsuranceItem> list) {
		this.list = list;
	}

	/**
	 * Builds one JSON object per product in the first passenger's data list. Each object has the
	 * product code as "id" and a "passengers" array.
	 */
	public String upload() throws JSONException {
		JSONArray jsonArrBye = new JSONArray();
		// A null or empty list skips the loop, so the result is "[]".
		if (list != null && list.size() > 0) {
			// The first passenger's product list sets how many objects are built and in what
			// order. Every passenger's data list must therefore be at least as long as the first
			// one's, or get(index) throws.
			for (int index = 0; index < list.get(0).getData().size(); index++) {
				JSONObject jo = new JSONObject();
				JSONArray jsonArr = new JSONArray();
				for (int index2 = 0; index2 < list.size(); index2++) {
					InsuranceItem insurance = list.get(index2);
					// A passenger is added once for each chosen TypeItem whose code matches that
					// passenger's own item at this index. Example: products A and B, with
					// passenger 1 choosing only A, put passenger 1 under A and leave B's array
					// empty.
					for (InsurancesType.TypeItem type : insurance.getData()) {
						if (type.isChoice()
								&& type.getProduct_code().equalsIgnoreCase(
										insurance.getData().get(index)
												.getProduct_code())) {
							jsonArr.put(insurance.upload());
						}
					}
				}
				// The id comes from the first passenger's item at this index, while the matching
				// above uses each passenger's own item at the same index. All passengers' lists
				// must therefore share one order.
				jo.put("id", list.get(0).getData().get(index).getProduct_code());
				jo.put("passengers", jsonArr);
				jsonArrBye.put(jo);
			}
		}

		// Logs the JSON through AppUtils.i before returning the same text.
		AppUtils.i(jsonArrBye.toString());

		return jsonArrBye.toString();
	}

}
