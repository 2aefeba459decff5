package com.pelrirex.xunjia.common.frame.ui.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * The city stations reply: the list of cities the app offers, cached on the device after start.
 */
public class CityStation extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String status;

	private List<HotelCityInfo> data;

	public List<HotelCityInfo> getData() {
		return data;
	}

	public void setData(List<HotelCityInfo> data) {
		this.data = data;
	}
}
