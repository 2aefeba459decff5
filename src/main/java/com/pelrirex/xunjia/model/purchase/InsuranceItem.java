/*
 * One passenger's insurance record: identity details, chosen product, policy number and URL,
 * status, comment, and the TypeItems offered to that passenger. upload emits only name, gender and
 * birthday, which AirTicketInsurance.upload puts under each chosen product. clone copies the
 * TypeItem list, so changing choices on a copy leaves the original's flags untouched. Most fields
 * default to empty strings, so getters rarely return null.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceItem extends BaseModel implements Serializable,
		Cloneable {

	private static final long serialVersionUID = 1L;
	private List<InsurancesType.TypeItem> data; // 该乘机人购买的各款保险
	private String id = ""; // 乘机人id
	private String passenger = ""; // 乘机人
	private int gender = 1; // 性别，默认1
	private String birthday = ""; // 生日
	private String product = ""; // 购买保险种类
	private String policy_no = ""; // 保单号
	/**
	 * Public fields that also have getters and setters; identityType starts at 0 and identityNo at
	 * an empty string.
	 */
	public int identityType;
	public String identityNo = "";
	/**
	 * The only String field without a default, so it stays null until set.
	 */
	private String product_code;
	private String policy_url = ""; // 保单
	/**
	 * Every new item starts with status 100.
	 */
	private int status = 100;
	private String comment = "";
	private String tempString = "";

	/**
	 * putOpt skips a pair whose key or value is null. Because passenger and birthday start as
	 * empty strings and gender as 1, a fresh item gives {"name":"","gender":1,"birthday":""}.
	 */
	public JSONObject upload() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("name", passenger);
		jo.putOpt("gender", gender);
		jo.putOpt("birthday", birthday);
		return jo;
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

	@Override
	protected InsuranceItem clone() throws CloneNotSupportedException {
		// super.clone works because the class implements Cloneable. It returns a shallow copy that
		// shares every field, including data, so data is replaced below.
		InsuranceItem item = (InsuranceItem) super.clone();
		List<InsurancesType.TypeItem> newList = new ArrayList<InsurancesType.TypeItem>();
		// A null data list becomes an empty list on the copy.
		if (data != null)
			for (InsurancesType.TypeItem type : data) {
				// TypeItem.clone is shallow, but its fields are strings and a boolean, so the
				// copied choice flag is independent of the source.
				newList.add(type.clone());
			}

		item.setData(newList);
		return item;
	}

}
