/*
 * Orders FlightInfo objects by one of three keys, chosen through a SortType and a SortOrder that
 * are fixed at construction. compare casts both arguments and hands them to compareFlights, which
 * picks a key method from sortType. The price and profit methods read the first entry of each
 * flight's classzList, while the time method reads departTime. Each key method returns 0 for equal
 * values and otherwise 1 or -1, depending on sortOrder.
 */
package com.pelrirex.xunjia.common.airticket.api;

import com.pelrirex.xunjia.common.airticket.model.FlightInfo;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

import java.util.Comparator;

public class FlightComparator implements Comparator{
    public enum SortType{
        TYPE_PRICE,TYPE_PROFIT,TYPE_TIME;
    }
    public enum SortOrder{
        TYPE_ASC,TYPE_DESC;
    }
    private SortType sortType;
    private SortOrder sortOrder;
    public FlightComparator(SortType sortType, SortOrder sortOrder){
        CommUtil.logVerbose("AirMsgComparator", "the object of AirMsgComparator is created.");
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }
    /**
     * This is a raw Comparator, so any element that is not a FlightInfo throws ClassCastException
     * here.
     */
    public int compare(Object obj1, Object obj2){
        return compareFlights((FlightInfo)obj1,(FlightInfo)obj2);
    }
    public int compareFlights(FlightInfo AirMsg1, FlightInfo AirMsg2){
        // price is the default sort type
        return (SortType.TYPE_TIME==sortType ?
                compareTime(AirMsg1,AirMsg2) :
                ((SortType.TYPE_PROFIT==sortType) ? compareProfit(AirMsg1,AirMsg2)
                        : comparePrice(AirMsg1,AirMsg2)));
    }
    /**
     * Only classzList.get(0) is compared, so each flight needs at least one cabin or get throws
     * IndexOutOfBoundsException. The final equality check returns 0 for equal settle prices in
     * either order.
     */
    private int comparePrice(FlightInfo AirMsg1, FlightInfo AirMsg2){
        int compare = 1;
        if (SortOrder.TYPE_ASC==sortOrder)
            compare = AirMsg1.classzList.get(0).adultSettlePrice < AirMsg2.classzList.get(0).adultSettlePrice ? 1 : -1;
        else
            compare = AirMsg1.classzList.get(0).adultSettlePrice > AirMsg2.classzList.get(0).adultSettlePrice ? 1 : -1;
        return (AirMsg1.classzList.get(0).adultSettlePrice == AirMsg2.classzList.get(0).adultSettlePrice?0:compare);
    }
    /**
     * Same pattern as comparePrice, but on the first cabin's rebate field.
     */
    private int compareProfit(FlightInfo AirMsg1, FlightInfo AirMsg2){
        int compare = 1;
        if (SortOrder.TYPE_ASC==sortOrder)
            compare = AirMsg1.classzList.get(0).rebate < AirMsg2.classzList.get(0).rebate ? 1 : -1;
        else
            compare = AirMsg1.classzList.get(0).rebate > AirMsg2.classzList.get(0).rebate ? 1 : -1;
        return (AirMsg1.classzList.get(0).rebate == AirMsg2.classzList.get(0).rebate?0:compare);
    }
    /**
     * Same pattern on departTime; one of the two branches always replaces the preset 1, and equal
     * times still return 0.
     */
    private int compareTime(FlightInfo AirMsg1, FlightInfo AirMsg2){
        int compare = 1;
        if (SortOrder.TYPE_ASC==sortOrder)
            compare = AirMsg1.departTime > AirMsg2.departTime ? -1 : 1;
        else
            compare = AirMsg1.departTime < AirMsg2.departTime ? -1 : 1;
        return (AirMsg1.departTime == AirMsg2.departTime?0:compare);
    }
}
