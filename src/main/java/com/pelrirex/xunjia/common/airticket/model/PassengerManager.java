/*
 * Groups passengers' insurance into one entry per product code with a count, both for passengers
 * being booked and for passengers in an order's details. The shared object also holds the
 * passenger lists, the selection state and insuranceInfos, the product catalogue that codes are
 * looked up in.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.airticket.model.PassengerInsuranceInfo.InsuranceInfo;
import com.pelrirex.xunjia.common.airticket.model.PassengerInsuranceInfo.InsuranceStruct;
import com.pelrirex.xunjia.common.purchase.entities.purchase.UsedPassenger;

import java.util.ArrayList;
import java.util.List;

public class PassengerManager {
	private static PassengerManager instance;
	public ArrayList<PassengerInfo> passengers = new ArrayList<PassengerInfo>();
	public ArrayList<PassengerInfo.Info> selectedInfos = new ArrayList<PassengerInfo.Info>();
	public ArrayList<PassengerInfo.Info> infoList = new ArrayList<PassengerInfo.Info>();
	public boolean needRefresh = true;
	public int selectedCount = 0;
	public ArrayList<UsedPassenger> usedPassengers = new ArrayList<UsedPassenger>();
	public ArrayList<InsuranceInfo> insuranceInfos = new ArrayList<InsuranceInfo>();

	public static PassengerManager getInstance() {
		if (instance == null) {
			instance = new PassengerManager();
		}
		return instance;
	}

	/**
	 * Walks each passenger's secures codes with the parallel isSelect flags. A selected code that
	 * matches an entry raises its num, and a selected non-null code with no match is added with
	 * num 1. Unselected slots are skipped, so two passengers who both select code A give one entry
	 * with num 2.
	 */
	public List<InsuranceStruct> getInsuranceStructs() {

		PassengerInsuranceInfo pii = new PassengerInsuranceInfo();
		List<InsuranceStruct> ins = new ArrayList<PassengerInsuranceInfo.InsuranceStruct>();
		boolean isNew = true;

		for (PassengerInfo p : passengers) {
			for (int i = 0; i < p.info.secures.length; i++) {
				for (InsuranceStruct is : ins) {
					if (is.insuranceInfo.product_code.equals(p.info.secures[i])
							&& p.info.isSelect[i]) {
						is.num++;
						isNew = false;
						break;
					}
				}
				if (isNew && p.info.secures[i] != null
						&& p.info.isSelect[i]) {
					InsuranceStruct insuranceStruct = pii.new InsuranceStruct();
					insuranceStruct.insuranceInfo = findInsuranceInfo(p.info.secures[i]);
					insuranceStruct.num = 1;
					ins.add(insuranceStruct);
				} else {
					// Restores the flag so the next slot starts out as new.
					isNew = true;
				}
			}
		}
		return ins;
	}

	/**
	 * Same grouping over order-detail passengers, matched by product_code; null entries are
	 * skipped, and each entry keeps the first passenger's own insurance object.
	 */
	public List<AirticketOrderListDetailInfo.InsuranceStruct> getInsuranceStructs(List<AirticketOrderListDetailInfo.PassengerInfo> mPassengers) {

		AirticketOrderListDetailInfo ainfo = new AirticketOrderListDetailInfo();
		List<AirticketOrderListDetailInfo.InsuranceStruct> ins = new ArrayList<AirticketOrderListDetailInfo.InsuranceStruct>();
		boolean isNew = true;

		for (AirticketOrderListDetailInfo.PassengerInfo p : mPassengers) {
			for (int i = 0; i < p.insurances.size(); i++) {
				for (AirticketOrderListDetailInfo.InsuranceStruct is : ins) {
					if (p.insurances.get(i) != null && is.insuranceInfo.product_code.equals(p.insurances.get(i).product_code)
							) {
						is.num++;
						isNew = false;
						break;
					}
				}
				if (isNew && p.insurances.get(i) != null) {
					AirticketOrderListDetailInfo.InsuranceStruct insuranceStruct = ainfo.new InsuranceStruct();
					insuranceStruct.insuranceInfo = p.insurances.get(i);
					insuranceStruct.num = 1;
					ins.add(insuranceStruct);
				} else {
					isNew = true;
				}
			}
		}
		return ins;
	}

	/**
	 * Linear search by product_code; returns null when no entry in insuranceInfos matches.
	 */
	private InsuranceInfo findInsuranceInfo(String code) {

		InsuranceInfo info = null;

		for (InsuranceInfo i : insuranceInfos) {
			if (code.equals(i.product_code)) {
				info = i;
				break;
			}
		}

		return info;
	}

}
