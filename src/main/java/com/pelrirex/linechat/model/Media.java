package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

/**
 * One attachment of a chat message: t is the kind (picture, link, product card, ...), url the
 * picture address, ct a JSON or text payload, title, l a link and lt its text, iu an icon address.
 */
public class Media extends BaseModel {
	private String t;
	private String url;
	private String ct;
	private String title;
	private String l;
	private String lt;
	private String iu;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getL() {
		return l;
	}

	public void setL(String l) {
		this.l = l;
	}

	public String getLt() {
		return lt;
	}

	public void setLt(String lt) {
		this.lt = lt;
	}

	public String getIu() {
		return iu;
	}

	public void setIu(String iu) {
		this.iu = iu;
	}
}
