/*
 * Describes one priced line entry with integer type id, settlement, market, room and inventory
 * values, and turns them into a JSON object for upload. upload copies five of the fields into a
 * new object, while position and p_type are left out of it. clone is what SupLineInfo uses to copy
 * each entry of its list.
 */
package com.pelrirex.xunjia.supplier.mine.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class LineInfo extends BaseModel implements Serializable, Cloneable {
	private static final long serialVersionUID = -7096097259486245959L;
	private int position;
	private int inventory;
	private String p_type;
	private int p_type_id;
	private int p_settlement;
	private int p_market;
	private int p_room;
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getP_type_id() {
		return p_type_id;
	}
	public void setP_type_id(int p_type_id) {
		this.p_type_id = p_type_id;
	}
	public String getP_type() {
		return p_type;
	}
	public void setP_type(String p_type) {
		this.p_type = p_type;
	}
	public int getInventory() {
		return inventory;
	}
	public void setInventory(int inventory) {
		this.inventory = inventory;
	}
	public int getP_settlement() {
		return p_settlement;
	}
	public void setP_settlement(int p_settlement) {
		this.p_settlement = p_settlement;
	}
	public int getP_market() {
		return p_market;
	}
	public void setP_market(int p_market) {
		this.p_market = p_market;
	}
	public int getP_room() {
		return p_room;
	}
	public void setP_room(int p_room) {
		this.p_room = p_room;
	}
	
	/**
	 * Builds a fresh JSONObject on each call. The values are ints and never null, so putOpt adds
	 * all five keys every time; for example p_type_id 3 and inventory 10 give
	 * {"p_type_id":3,"inventory":10,...}.
	 */
	public JSONObject upload() throws JSONException{
		JSONObject lineObj = new JSONObject();
		lineObj.putOpt("p_type_id",  p_type_id);
		lineObj.putOpt("inventory", inventory);
		lineObj.putOpt("p_settlement", p_settlement);
		lineObj.putOpt("p_market", p_market);
		lineObj.putOpt("p_room", p_room);
		return lineObj;
	}
	@Override
	protected LineInfo clone() throws CloneNotSupportedException {
		return (LineInfo)super.clone();
	}
	
	
}
