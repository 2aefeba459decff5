/*
 * Describes one room option of a trip line: bed type, inventory and three prices, all ints, plus a
 * position and a bed type text. Plain accessors set the fields, upload turns the priced fields
 * into a JSONObject for saving, and clone gives SupLineInfo independent copies when it duplicates
 * a day plan.
 */
package com.pelrirex.xunjia.model.supplier;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelrirex.xunjia.base.BaseModel;

public class LineInfo extends BaseModel implements Serializable,Cloneable{
	private static final long serialVersionUID = -7096097259486245959L;
	private int position;
	private int p_type_id; //床型类型
	private String p_type; //床型描述
	private int inventory; //库存	
	private int p_settlement;//房间结算价
	private int p_market;  //市场价 	
	private int p_room;   //自备间
	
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
	
	//上传给服务器要保存的数据
	public JSONObject upload() throws JSONException{
		// Only p_type_id, inventory and the three price fields are written; position and the
		// p_type text are left out. The ints autobox, so putOpt always stores them: p_type_id 2
		// and inventory 5 yield {"p_type_id":2,"inventory":5,...} with unset fields as 0.
		JSONObject object = new JSONObject();
		object.putOpt("p_type_id", p_type_id);
		object.putOpt("inventory", inventory);
		object.putOpt("p_settlement", p_settlement);
		object.putOpt("p_market", p_market);
		object.putOpt("p_room", p_room);
		return object;
	}
	
	@Override
	protected LineInfo clone() throws CloneNotSupportedException {
		// The cast lets SupLineInfo.clone collect copies without casting, and protected access
		// still reaches it from that class in the same package. The fields are all ints and one
		// String, so a field-by-field copy leaves no mutable state shared.
		return (LineInfo)super.clone();
	}
}
