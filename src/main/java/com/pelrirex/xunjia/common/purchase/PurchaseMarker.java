/*
 * Declares an empty public class; its instances carry no state beyond identity.
 */
package com.pelrirex.xunjia.common.purchase;

public class PurchaseMarker {
}
