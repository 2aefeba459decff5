/*
 * Passenger record for an air-ticket order that also keeps an InsuranceItem mirroring its name,
 * identity number and identity type. The getter copies those three fields into the item each time,
 * so it reflects the passenger's current values, and the setter overwrites the supplied item's
 * three fields with the passenger's.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

/**
 * 機票乘機人信息
 */
public class PassengerInfo extends BaseModel implements Serializable{
	private static final long serialVersionUID = -6750253044387852196L;
	public String name = "";
	public int identityType;
	public String identityTypeName = "";
	public String identityNo = "";
	public String mobile = "";
	public String ticketNo = "";
	public int ticketStatus;
	public boolean isUsed;//是否被使用
	
	private InsuranceItem insrInsuranceItem = new InsuranceItem();
	
	/**
	 * Runs after the field initializers, so the item starts with the default name, number and
	 * type.
	 */
	public PassengerInfo() {
		insrInsuranceItem.setIdentityNo(identityNo);
		insrInsuranceItem.setPassenger(name);
		insrInsuranceItem.setIdentityType(identityType);
	}
	
	public InsuranceItem getInsrInsuranceItem() {
		insrInsuranceItem.setIdentityNo(identityNo);
		insrInsuranceItem.setPassenger(name);
		insrInsuranceItem.setIdentityType(identityType);
		
		return insrInsuranceItem;
	}
	
	public void setInsrInsuranceItem(InsuranceItem insrInsuranceItem) {
		this.insrInsuranceItem = insrInsuranceItem;
		insrInsuranceItem.setIdentityNo(identityNo);
		insrInsuranceItem.setPassenger(name);
		insrInsuranceItem.setIdentityType(identityType);
	}
}
