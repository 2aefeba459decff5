/*
 * Names one city and the array of scenery names that belong to it.
 */
package com.pelrirex.xunjia.model.photos;

import com.pelrirex.xunjia.base.BaseModel;

public class PhotosSceneryCityInfoData extends BaseModel {
	public String city;
	public String[] scenerys;
}
