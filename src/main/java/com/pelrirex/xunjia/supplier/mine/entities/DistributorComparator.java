/*
 * Compares the integer before the first | of sup_status and breaks ties on the string form of
 * getTime. A missing, empty or unparsable status maps to Integer.MAX_VALUE, e.g. "2|0" gives 2 and
 * "x|1" gives MAX_VALUE.
 */
package com.pelrirex.xunjia.supplier.mine.entities;

import java.util.Comparator;

/**
 * Orders distributor entries by their review status (the first code of sup_status, e.g. "0|1"),
 * then by time; entries without a status go last.
 */
public class DistributorComparator implements Comparator<DistributorDataItem> {
	public enum SortOrder {
		TYPE_ASC, TYPE_DESC
	}

	private final SortOrder sortOrder;

	public DistributorComparator(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int compare(DistributorDataItem a, DistributorDataItem b) {
		int sa = reviewStatus(a);
		int sb = reviewStatus(b);
		// Entries without a status go last in both orders because this check returns before the
		// TYPE_DESC negation.
		if ((sa == Integer.MAX_VALUE) != (sb == Integer.MAX_VALUE)) {
			return sa == Integer.MAX_VALUE ? 1 : -1;
		}
		int result = Integer.compare(sa, sb);
		if (result == 0) {
			// The time comparison is on strings, so it is lexicographic, not numeric.
			result = String.valueOf(a.getTime()).compareTo(String.valueOf(b.getTime()));
		}
		return sortOrder == SortOrder.TYPE_ASC ? result : -result;
	}

	private static int reviewStatus(DistributorDataItem item) {
		String status = item.getSup_status();
		if (status == null || status.length() == 0) {
			return Integer.MAX_VALUE;
		}
		try {
			return Integer.parseInt(status.split("\\|")[0].trim());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
}
