/*
 * Holds one insured person's details and the insurance types offered to them. upload writes only
 * name, gender and birthday as a JSON object, and AirTicketInsurance.upload collects these per
 * chosen product. clone copies every field and gives the copy its own cloned TypeItem list, so
 * choice flags can change without touching the source.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceItem extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String passenger;
	private String product_code;

	/**
	 * identityNo and identityType are public and also have accessors, so they can be changed
	 * either way.
	 */
	public String identityNo;
	public int identityType;

	private int gender;
	private String birthday;
	private String product;
	private String policy_no;
	private String tempString;

	private String policy_url;
	private int status;
	private String comment;
	private List<InsurancesType.TypeItem> data;

	/**
	 * Starts the strings as empty, gender at 1 and status at 100. product_code and data are left
	 * null, so getProduct_code and getData can return null.
	 */
	public InsuranceItem() {
		id = "";
		passenger = "";
		gender = 1;
		birthday = "";
		product = "";
		policy_no = "";
		tempString = "";
		policy_url = "";
		status = 100;
		comment = "";
		identityNo = "";
	}

	/**
	 * putOpt skips a null value, so a passenger or birthday set to null is left out of the object
	 * instead of being written as null.
	 */
	public JSONObject upload() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.putOpt("name", passenger);
		obj.putOpt("gender", gender);
		obj.putOpt("birthday", birthday);
		return obj;
	}

	public String getTempString() {
		return tempString;
	}

	public void setTempString(String tempString) {
		this.tempString = tempString;
	}

	public String getProduct_code() {
		return product_code;
	}

	public void setProduct_code(String product_code) {
		this.product_code = product_code;
	}

	public String getIdentityNo() {
		return identityNo;
	}

	public void setIdentityNo(String identityNo) {
		this.identityNo = identityNo;
	}

	public int getIdentityType() {
		return identityType;
	}

	@Override
	protected InsuranceItem clone() throws CloneNotSupportedException {
		InsuranceItem mCopy = null;
		// super.clone copies all fields shallowly; the data list is then replaced, so the copy
		// shares neither the source's list nor its TypeItem objects.
		mCopy = (InsuranceItem) super.clone();
		ArrayList<InsurancesType.TypeItem> types = new ArrayList<InsurancesType.TypeItem>();
		// A null data list still gives the copy an empty list, so getData on a clone never returns
		// null.
		if (null != data) {
			for (InsurancesType.TypeItem item : data) {
				types.add(item.clone());
			}
		}
		mCopy.setData(types);

		return mCopy;
	}

	public void setIdentityType(int identityType) {
		this.identityType = identityType;
	}

	public List<InsurancesType.TypeItem> getData() {
		return data;
	}

	public void setData(List<InsurancesType.TypeItem> data) {
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassenger() {
		return passenger;
	}

	public void setPassenger(String passenger) {
		this.passenger = passenger;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPolicy_no() {
		return policy_no;
	}

	public void setPolicy_no(String policy_no) {
		this.policy_no = policy_no;
	}

	public String getPolicy_url() {
		return policy_url;
	}

	public void setPolicy_url(String policy_url) {
		this.policy_url = policy_url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
