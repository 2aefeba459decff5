package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

/**
 * A product card sent in a chat (media type 11): picture, title, original and current price, and
 * the product's page.
 */
public class LineChat extends BaseModel {
	private String img_url;
	private String title;
	private String o_price;
	private String price;
	private String link;

	public String getImgUrl() {
		return img_url;
	}

	public String getTitle() {
		return title;
	}

	public String getO_price() {
		return o_price;
	}

	public String getPrice() {
		return price;
	}

	public String getLink() {
		return link;
	}
}
