/*
 * Holds a list of Review entries plus three int counters that default to 0.
 */
package com.pelrirex.api.manager.model.industry;

import com.pelrirex.api.BaseInfo;

import java.util.List;

public class NewsReview extends BaseInfo {
	public int total;
	public int totalHiQ;
	public int reviewUser;
	public List<Review> list;
}
