package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

import java.util.List;

/**
 * One chat message: id (server) or id_local (before the server answered), the conversation cid,
 * sender fid of type ft and receiver tid of type tt, text, attachments, date (seconds), read flag
 * and the local send state st_local ("1" sent, "0" sending, "-1" failed).
 */
public class Chat extends BaseModel implements Comparable<Chat> {
	private String id;
	private String id_local;
	private String cid;
	private String fid;
	private String ft;
	private String tid;
	private String tt;
	private String text;
	private List<Media> media;
	private String date;
	private String is_read;
	private String st_local;
	private long number;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdLocal() {
		return id_local;
	}

	public void setIdLocal(String idLocal) {
		this.id_local = idLocal;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFt() {
		return ft;
	}

	public void setFt(String ft) {
		this.ft = ft;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTt() {
		return tt;
	}

	public void setTt(String tt) {
		this.tt = tt;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<Media> getMedia() {
		return media;
	}

	public void setMedia(List<Media> media) {
		this.media = media;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsRead() {
		return is_read;
	}

	public void setIsRead(String isRead) {
		this.is_read = isRead;
	}

	public String getStLocal() {
		return st_local;
	}

	public void setStLocal(String stLocal) {
		this.st_local = stLocal;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	/** Oldest first: by date (seconds), then by local number, then by server id. */
	@Override
	public int compareTo(Chat another) {
		int c = Long.compare(toLong(date), toLong(another.date));
		if (c == 0) {
			c = Long.compare(number, another.number);
		}
		if (c == 0) {
			c = Long.compare(toLong(id), toLong(another.id));
		}
		return c;
	}

	private static long toLong(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
