/*
 * Declares an empty class with no fields or methods.
 */
package com.pelrirex.xunjia.widget;

public class PullToRefreshListView {
}
