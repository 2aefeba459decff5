/*
 * Models one day of a trip line: the day number, a settlement price, a note, a city name text and
 * a list of LineInfo room options. Plain accessors read and write the fields, and clone produces a
 * copy whose room list can be edited without touching the original.
 */
package com.pelrirex.xunjia.model.supplier;

import java.io.Serializable;
import java.util.ArrayList;

import com.pelrirex.xunjia.base.BaseModel;

public class SupLineInfo extends BaseModel implements Serializable,Cloneable{
	private static final long serialVersionUID = 5147342666875200084L;
	private int day;        //天计划
	private int p_settlement;
	private String day_note;//用户自定义说明
	private String name;//某天参观城市列表	
	private ArrayList<LineInfo> list;
	
	
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getP_settlement() {
		return p_settlement;
	}
	public void setP_settlement(int p_settlement) {
		this.p_settlement = p_settlement;
	}
	public String getDay_note() {
		return day_note;
	}
	public void setDay_note(String day_note) {
		this.day_note = day_note;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<LineInfo> getmList() {
		return list;
	}
	public void setmList(ArrayList<LineInfo> list) {
		this.list = list;
	}
	
	
	
	@Override
	public SupLineInfo clone() throws CloneNotSupportedException {
		// super.clone copies the list reference only, so the branch below swaps in a new list.
		SupLineInfo supLineInfo = (SupLineInfo)super.clone();
		if(list != null){
			// The new list is sized to the original and filled with a clone of each LineInfo, so a
			// 3-item list yields 3 fresh copies. A null element would throw at s.clone(), and a
			// null list leaves the copy's list null.
			ArrayList<LineInfo> _list = new ArrayList<LineInfo>(list.size());
			for(LineInfo s:list){
				_list.add(s.clone());
			}
			supLineInfo.setmList(_list);
			return supLineInfo;
		}else{
			return supLineInfo;
		}
	}

}
