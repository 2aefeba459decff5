/*
 * Holds the state of a round-trip ticket purchase between screens and turns it into the request
 * parameters of the two legs. applyIntent stores the go leg while tripType is GOTRIP. launchTrip
 * then keeps that leg in selectedTrip, switches tripType to RETURNTRIP and reopens the flight list
 * with the kept query, so the next applyIntent stores the return leg. setOrderInfo adds the form
 * data, and the four getters then build the policy and order maps, with the return leg's departure
 * and arrival cities swapped.
 */
package com.pelrirex.xunjia.common.purchase;

import android.app.Activity;
import android.content.Intent;

import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketPolicy;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchase cart of a round-trip air-ticket booking (kept by MyApplication): which leg is being
 * chosen, the query that listed the flights, the chosen go and return legs and, once the order form
 * is filled, the agent, passengers, policies and insurance that the two orders are created with.
 */
public class TripState {

    /**
     * Decides which leg applyIntent fills; it starts as GOTRIP, and in this class only launchTrip
     * or setTripType change it.
     */
    public enum TripType {
        GOTRIP, RETURNTRIP
    }

    /** The search of the go leg, kept so that the return leg and "restart" can list flights again. */
    public static class QueryState {
        public AirTicketInfo ticketInfo;
        public AirNameInfo airInfo;
        public AirNameInfo fromCity;
        public AirNameInfo toCity;
        public String startDate;
        public String sendTeamTime;
        public String destroyTime;
        public String returnDate;
    }

    /** One leg: the flight list it came from, the flight, the bunk, the policy and, once created, the order. */
    public static class TicketOrderItem {
        /**
         * The search answer the leg was picked from; its data.startDate supplies the flight date
         * in both parameter maps.
         */
        public AirTicketInfo query;
        public AirTicketInfo.AirMsg flight;
        public AirTicketInfo.Bunk seat;
        /**
         * applyIntent leaves this null and only setOrderInfo fills it; while it is null,
         * orderParams sends no policy keys.
         */
        public AirTicketPolicy.Policy policy;
        public String orderNo;
        public int totalPrice;
        public String priceDetail;
    }

    public TripType tripType = TripType.GOTRIP;
    public QueryState queryState = new QueryState();
    /** The go leg as shown while the return leg is chosen. */
    public TicketOrderItem selectedTrip;
    /**
     * Both legs start null; until applyIntent fills a leg, getTicketItem returns null for it and
     * the parameter builders send no flight keys for it.
     */
    public TicketOrderItem goTrip;
    public TicketOrderItem returnTrip;
    public PassengerInfo agent;
    /**
     * Kept as the caller's list, not copied; orderParams joins it in list order.
     */
    public List<PassengerInfo> passengers;
    public AirTicketInsurance insurance;
    public int totalPrice;

    public TripType getTripType() {
        return tripType;
    }

    public void setTripType(TripType tripType) {
        this.tripType = tripType;
    }

    /** 0 = go leg, 1 = return leg. */
    public TicketOrderItem getTicketItem(int index) {
        // Any index other than 0, negative ones included, yields the return leg, and either result
        // may be null before that leg is chosen.
        return index == 0 ? goTrip : returnTrip;
    }

    /**
     * Takes the bunk chosen on the bunk page (extras "mAirMsgPos" and "fly_position" index the
     * current flight list) as the leg of the current trip type.
     */
    public void applyIntent(Intent intent) {
        // Reads the flight list held by the search singleton, which is the list the bunk page
        // indexed into; with no list loaded the call changes nothing.
        AirTicketInfo info = FlightSearchState.getInstance().getTicketInfo();
        if (info == null || info.data == null || info.data.list == null) {
            return;
        }
        TicketOrderItem item = new TicketOrderItem();
        item.query = info;
        // A missing extra defaults to 0, so the first flight (and below, its first bunk) is taken.
        item.flight = info.data.list.get(intent.getIntExtra("mAirMsgPos", 0));
        // Without a bunk list the seat stays null, and orderParams then returns an empty map for
        // this leg.
        if (item.flight.fly_list != null) {
            item.seat = item.flight.fly_list.get(intent.getIntExtra("fly_position", 0));
        }
        // The leg is replaced as a whole, so a policy set earlier by setOrderInfo is dropped when
        // the same leg is picked again.
        if (tripType == TripType.RETURNTRIP) {
            returnTrip = item;
        } else {
            goTrip = item;
        }
    }

    /** The go leg is chosen: list the return flights of the kept query. */
    public void launchTrip(Activity activity) {
        // Must run after the go leg was applied; selectedTrip then refers to the same object as
        // goTrip.
        selectedTrip = goTrip;
        // Switching the type before the list opens makes the next applyIntent store the return leg
        // instead of overwriting the go leg.
        tripType = TripType.RETURNTRIP;
        Intent intent = new Intent(activity, TQResultActivity.class);
        // Each kept query field goes back under its own extra key, so the listing page receives
        // the same search as the go leg, return date included.
        intent.putExtra("mAirTicketInfo", queryState.ticketInfo);
        intent.putExtra("mAirNameInfo", queryState.airInfo);
        intent.putExtra("mFromCityInfo", queryState.fromCity);
        intent.putExtra("mToCityInfo", queryState.toCity);
        intent.putExtra("checkedTime", queryState.startDate);
        intent.putExtra("sendTeamTime", queryState.sendTeamTime);
        intent.putExtra("destory_time", queryState.destroyTime);
        intent.putExtra("checkedReturnTime", queryState.returnDate);
        activity.startActivity(intent);
    }

    /** The order form of both legs; policies holds the go policy then the return policy. */
    public void setOrderInfo(PassengerInfo agent, List<PassengerInfo> passengers,
            List<AirTicketPolicy.Policy> policies, AirTicketInsurance insurance) {
        this.agent = agent;
        this.passengers = passengers;
        this.insurance = insurance;
        // A null list leaves both policies as they were; a one-element list [p] sets goTrip.policy
        // to p and leaves returnTrip.policy unchanged.
        if (policies != null) {
            if (goTrip != null && policies.size() > 0) goTrip.policy = policies.get(0);
            if (returnTrip != null && policies.size() > 1) returnTrip.policy = policies.get(1);
        }
    }

    public Map<String, String> getGoPolicyParams() {
        // The go leg flies fromCity to toCity; the return getters below pass the two cities the
        // other way round.
        return policyParams(goTrip, queryState.fromCity, queryState.toCity);
    }

    public Map<String, String> getReturnPolicyParams() {
        return policyParams(returnTrip, queryState.toCity, queryState.fromCity);
    }

    public Map<String, String> getGoOrderParams() {
        return orderParams(goTrip, queryState.fromCity, queryState.toCity);
    }

    public Map<String, String> getReturnOrderParams() {
        return orderParams(returnTrip, queryState.toCity, queryState.fromCity);
    }

    private static Map<String, String> policyParams(TicketOrderItem item, AirNameInfo from, AirNameInfo to) {
        // Holds at most seven keys: two city codes, airline, flight number, departure, bunk and
        // fare. The policy is not among them, so these maps can be built before setOrderInfo.
        Map<String, String> map = new HashMap<String, String>(7);
        if (from != null) map.put("from_code", from.code);
        if (to != null) map.put("to_code", to.code);
        // A missing leg or flight leaves only the city codes in the map.
        if (item != null && item.flight != null) {
            map.put("aircode", item.flight.air);
            map.put("airno", item.flight.flyNum);
            if (item.query != null && item.query.data != null) {
                // Joins the searched date and the departure time with a space, e.g. date D and
                // time 08:30 give "D 08:30"; without the search data the key is left out.
                map.put("airtime", item.query.data.startDate + " " + item.flight.startTime);
            }
        }
        if (item != null && item.seat != null) {
            map.put("bunk", item.seat.bunk);
            map.put("fare", String.valueOf(item.seat.fare));
        }
        return map;
    }

    private Map<String, String> orderParams(TicketOrderItem item, AirNameInfo from, AirNameInfo to) {
        Map<String, String> params = new HashMap<String, String>(30);
        // Unlike policyParams, a leg without a flight or bunk yields a fully empty map, with no
        // city codes either.
        if (item == null || item.flight == null || item.seat == null) {
            return params;
        }
        AirTicketInfo.AirMsg flight = item.flight;
        if (item.query != null && item.query.data != null) params.put("start_date", item.query.data.startDate);
        // Paired values use '|' as separator: departure|arrival time, from|to airport and from|to
        // terminal. For example, 08:30 and 10:45 give "08:30|10:45".
        params.put("airtime", flight.startTime + "|" + flight.endTime);
        params.put("airco_code", flight.air);
        params.put("airName", flight.airName);
        params.put("airPort", flight.fromAir + "|" + flight.toAir);
        params.put("p_airport_build", flight.p_airport_build + "");
        params.put("p_fuel", flight.p_fuel + "");
        // For the return leg the caller has already swapped from and to.
        if (from != null) params.put("from_code", from.code);
        if (to != null) params.put("to_code", to.code);
        params.put("airno", flight.flyNum);
        params.put("flyType", flight.flyType);
        params.put("terminal", flight.fromTerminal + "|" + flight.toTerminal);
        params.put("bunk", item.seat.bunk);
        params.put("fare", item.seat.fare + "");
        params.put("seatCount", item.seat.seatCount);
        params.put("rebate", item.seat.rebate + "");
        params.put("seatName", item.seat.seatName);
        // The eight policy keys are sent together or not at all.
        if (item.policy != null) {
            params.put("policy_id", item.policy.policy_id);
            params.put("policy_type", item.policy.policy_type + "");
            params.put("policy_rebate", item.policy.policy_rebate + "");
            params.put("ordinary_time", item.policy.ordinary_time);
            params.put("weekend_time", item.policy.weekend_time);
            params.put("policy_note", item.policy.policy_note);
            params.put("ordinary_devil", item.policy.ordinary_devil);
            params.put("weekend_devil", item.policy.weekend_devil);
        }
        // The contact goes out as name|mobile.
        if (agent != null) params.put("agent", agent.name + "|" + agent.mobile);
        if (passengers != null) {
            StringBuilder names = new StringBuilder(), mobiles = new StringBuilder(),
                    numbers = new StringBuilder(), types = new StringBuilder();
            // Builds four parallel strings in passenger order with '|' between entries, so the
            // n-th part of each belongs to the n-th passenger; passengers A and B give
            // passengerName "A|B".
            for (int i = 0; i < passengers.size(); i++) {
                PassengerInfo p = passengers.get(i);
                if (i > 0) {
                    names.append('|');
                    mobiles.append('|');
                    numbers.append('|');
                    types.append('|');
                }
                names.append(p.name);
                mobiles.append(p.mobile);
                numbers.append(p.identityNo);
                types.append(p.identityType);
            }
            // An empty passenger list still sends all four keys, each as an empty string.
            params.put("passengerName", names.toString());
            params.put("document_type", types.toString());
            params.put("nodocuments", numbers.toString());
            params.put("mobile", mobiles.toString());
        }
        // If serializing the insurance throws, the error is printed, secures is left out and the
        // other keys are still returned.
        try {
            if (insurance != null && insurance.getList() != null) {
                params.put("secures", insurance.upload());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
