/*
 * Holds an insurance selection of count, price and an InsuranceItem list. upload groups the chosen
 * types into a JSON string by product code, and clone deep-copies the item list.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirTicketInsurance extends BaseModel implements Serializable, Cloneable {

	private String number;
	private String price;
	private ArrayList<InsuranceItem> list;

	public AirTicketInsurance() {
		number = "";
		price = "";
	}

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

	@Override
	public ArrayList<InsuranceItem> clone() throws CloneNotSupportedException {
		ArrayList<InsuranceItem> mInsurances = new ArrayList<InsuranceItem>();
		if (null != list) {
			for (InsuranceItem item : list) {
				mInsurances.add(item.clone());
			}
		}
		return mInsurances;
	}

	public void setList(ArrayList<InsuranceItem> list) {
		this.list = list;
	}

	public String upload() throws JSONException {
		JSONArray allPersons = new JSONArray();
		if (null != list && list.size() > 0) {
			// The loop count is the size of the first item's type list, so every item needs at
			// least that many types. Example: items X and Y each have types [A,B]; X chose A and Y
			// chose B. Index 0 gives {id:A, passengers:[X]} and index 1 gives {id:B,
			// passengers:[Y]}.
			int personCount = list.get(0).getData().size();
			for (int i = 0; i < personCount; i++) {
				JSONObject obj = new JSONObject();
				JSONArray array = new JSONArray();
				for (InsuranceItem item : list) {
					for (InsurancesType.TypeItem iitem : item.getData()) {
						if (iitem.isChoice()) {
							if (iitem.getProduct_code().equalsIgnoreCase(item.getData().get(i).getProduct_code())) {
								array.put(item.upload());
							}
						}
					}

				}
				obj.put("id", list.get(0).getData().get(i).getProduct_code());
				obj.put("passengers", array);
				allPersons.put(obj);
			}
		}

		AppUtils.log(allPersons.toString());

		return allPersons.toString();
	}

}
