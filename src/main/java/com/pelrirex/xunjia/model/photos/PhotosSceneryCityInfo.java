/*
 * Response pairing a status string with one city's scenery data.
 */
package com.pelrirex.xunjia.model.photos;

import com.pelrirex.xunjia.base.BaseModel;

public class PhotosSceneryCityInfo extends BaseModel {
	public String status;
	public PhotosSceneryCityInfoData data;
}
