/*
 * Compares two flights by the one key chosen at construction and flips the sign for descending
 * order, so each instance sorts a list in one fixed way.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import java.util.Comparator;

/**
 * Orders the flights of a ticket search by departure time, price or rebate, ascending or
 * descending.
 */
public class SortComparator implements Comparator<AirTicketInfo.AirMsg> {

    public enum SortField {
        TYP_TIME, TYPE_PRICE, TYPE_FANGDIAN
    }

    public enum SortOrder {
        TYPE_ASC, TYPE_DESC
    }

    private final SortField field;
    private final SortOrder order;

    public SortComparator(SortField field, SortOrder order) {
        this.field = field;
        this.order = order;
    }

    @Override
    public int compare(AirTicketInfo.AirMsg a, AirTicketInfo.AirMsg b) {
        int result;
        switch (field) {
            case TYPE_PRICE:
                result = Integer.compare(a.fare, b.fare);
                break;
            case TYPE_FANGDIAN:
                // A flight with no rebate value counts as 0, so ascending order puts it among the
                // lowest rebates.
                result = Double.compare(a.policy_return == null ? 0 : a.policy_return,
                        b.policy_return == null ? 0 : b.policy_return);
                break;
            case TYP_TIME:
            default:
                // Times compare as text, which follows clock order only for equal-width strings
                // such as 08:30 and 14:05; a null time compares as "null".
                result = String.valueOf(a.startTime).compareTo(String.valueOf(b.startTime));
                break;
        }
        // Negating reverses the order, e.g. fares 500 and 800 give -1 ascending and 1 descending.
        return order == SortOrder.TYPE_DESC ? -result : result;
    }
}
