/*
 * Holds one chat conversation together with its latest Chat. It inherits toJson, so an instance
 * can be turned into a JSON string. Equality ignores the conversation's own fields and compares
 * only the latest chats.
 */
package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.serialization.JsonSerializable;

import java.io.Serializable;

public class Conversation extends JsonSerializable implements Serializable {

	/**
	 * Gson's toJson writes field names as JSON keys, so snake_case fields such as unread_count
	 * appear under those exact keys.
	 */
	private String cid;

	private String img;

	private String name;

	private String ctype;

	/**
	 * Both counts are kept as strings, so callers must parse them before doing arithmetic.
	 */
	private String unread_count;

	private String total_count;

	private Chat latest;
	private String date;

	private String from_type;
	private String to_type;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getUnreadCount() {
		return unread_count;
	}

	public void setUnreadCount(String unread_count) {
		this.unread_count = unread_count;
	}

	public String getTotalCount() {
		return total_count;
	}

	public void setTotalCount(String total_count) {
		this.total_count = total_count;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Chat getLatest() {
		return latest;
	}

	public void setLatest(Chat json) {
		latest = json;
	}

	public String getFromType() {
		return from_type;
	}

	public void setFromType(String from_type) {
		this.from_type = from_type;
	}

	public String getToType() {
		return to_type;
	}

	public void setToType(String to_type) {
		this.to_type = to_type;
	}

	/**
	 * Two conversations are equal when both have a latest chat and those chats share cid, fid and
	 * tid. For example, conversations named "A" and "B" whose latest chats both have cid "7", fid
	 * "1" and tid "2" are equal. If either latest chat is null, the result is false, even when the
	 * object is compared with itself.
	 */
	@Override
	public boolean equals(Object o) {
		boolean rt = false;
		if (o instanceof Conversation) {
			Chat a = getLatest();
			Chat b = ((Conversation) o).getLatest();

			rt = (a != null && b != null && a.getCid().equals(b.getCid()) && a.getFid().equals(b.getFid()) && a.getTid().equals(b.getTid()));
		}
		return rt;
	}
}
