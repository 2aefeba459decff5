/*
 * Orders named items by name with the default-locale Collator, so sorting follows the locale's
 * text rules instead of raw character codes; any other argument type fails the cast.
 */
package com.pos.utils;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

public class CollationComparator implements Comparator {
	Collator collator = Collator.getInstance();

	public int compare(Object o1, Object o2) {
		return compareNames((Models.NamedItem) o1, (Models.NamedItem) o2);
	}

	public int compareNames(Models.NamedItem name1, Models.NamedItem name2) {
		CollationKey key1 = collator.getCollationKey(name1.getName());
		CollationKey key2 = collator.getCollationKey(name2.getName());
		return key1.compareTo(key2);
	}
}
