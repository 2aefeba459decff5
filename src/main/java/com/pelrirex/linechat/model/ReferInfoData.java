package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

/**
 * Short information about where a tourist came from (answer 545): the page and its title.
 */
public class ReferInfoData extends BaseModel {
	private String url;
	private String title;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
