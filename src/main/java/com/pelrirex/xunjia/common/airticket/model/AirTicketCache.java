package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.airticket.model.PassengerInsuranceInfo.InsuranceInfo;
import com.pelrirex.xunjia.common.airticket.model.PassengerInsuranceInfo.InsuranceStruct;
import com.pelrirex.xunjia.common.purchase.entities.purchase.UsedPassenger;

import java.util.ArrayList;
import java.util.List;

/**
 * Passengers and insurance of the order being written, held in a single instance. The passenger
 * lists are PassengerManager's own lists, so an order submitted through AirTicketApi sends the
 * passengers chosen here (adults as infoList, children as selectedInfos).
 */
public class AirTicketCache {
	private static AirTicketCache instance;

	public final ArrayList<PassengerInfo> passengers = PassengerManager.getInstance().passengers;
	public final ArrayList<PassengerInfo.Info> adultPassengers = PassengerManager.getInstance().infoList;
	public final ArrayList<PassengerInfo.Info> childPassengers = PassengerManager.getInstance().selectedInfos;
	public ArrayList<UsedPassenger> usedPassengers = new ArrayList<UsedPassenger>();
	public ArrayList<InsuranceInfo> insuranceInfos = new ArrayList<InsuranceInfo>();
	/** Seats left in the chosen cabin: no more passengers than this can be added. */
	public int seatCount;
	/** False while the chosen fare policy takes no children. */
	public boolean supportChild = true;
	public boolean isInternational;

	public static AirTicketCache getInstance() {
		if (instance == null) {
			instance = new AirTicketCache();
		}
		return instance;
	}

	/** The chosen insurance grouped by product, with the number of passengers for each. */
	public List<InsuranceStruct> getInsuranceStructs() {
		PassengerManager.getInstance().insuranceInfos = insuranceInfos;
		return PassengerManager.getInstance().getInsuranceStructs();
	}

	public List<InsuranceStruct> getInsuranceList() { return getInsuranceStructs(); }

	/** The same grouping for the passengers of an order detail. */
	public List<AirticketOrderListDetailInfo.InsuranceStruct> buildInsurances(List<AirticketOrderListDetailInfo.PassengerInfo> list) {
		return PassengerManager.getInstance().getInsuranceStructs(list);
	}

	public List<AirticketOrderListDetailInfo.InsuranceStruct> buildInsuranceList(List<AirticketOrderListDetailInfo.PassengerInfo> list) { return buildInsurances(list); }
}
