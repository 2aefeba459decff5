package com.pelrirex.xunjia.common.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo;

/**
 * What the user searched for in the air-ticket purchase flow (trip kind, cities, dates, airline)
 * and the flight list that came back. One instance for the whole process; the query, result and
 * bunk screens read and write it.
 */
public class FlightSearchState {
    private static FlightSearchState instance;

    private boolean oneWay = true;
    /** Set when the flow was entered from the special-ticket list: a chosen bunk is booked at once. */
    private boolean fromTicketQuery;
    private AirNameInfo fromCity;
    private AirNameInfo toCity;
    private AirNameInfo airline;
    private String startDate;
    private String returnDate;
    private AirTicketInfo ticketInfo;

    public static synchronized FlightSearchState getInstance() {
        if (instance == null) {
            instance = new FlightSearchState();
        }
        return instance;
    }

    public boolean isOneWay() {
        return oneWay;
    }

    public void setOneWay(boolean oneWay) {
        this.oneWay = oneWay;
    }

    public void setFromTicketQuery(boolean fromTicketQuery) {
        this.fromTicketQuery = fromTicketQuery;
    }

    /** A bunk is booked directly (one-way trip or special ticket) instead of being chosen as a leg. */
    public boolean isBookingMode() {
        return fromTicketQuery || oneWay;
    }

    public AirNameInfo getFromCity() {
        return fromCity;
    }

    public void setFromCity(AirNameInfo fromCity) {
        this.fromCity = fromCity;
    }

    public AirNameInfo getToCity() {
        return toCity;
    }

    public void setToCity(AirNameInfo toCity) {
        this.toCity = toCity;
    }

    public AirNameInfo getAirline() {
        return airline;
    }

    public void setAirline(AirNameInfo airline) {
        this.airline = airline;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setDepartDate(String date) {
        setStartDate(date);
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public AirTicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(AirTicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }
}
