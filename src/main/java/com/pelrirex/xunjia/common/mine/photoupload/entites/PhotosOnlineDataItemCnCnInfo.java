/*
 * Holds city, scenery, tags and type strings. It is Serializable because PhotosOnlineDataItem
 * holds it and serializes with it.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class PhotosOnlineDataItemCnCnInfo extends BaseModel implements
		Serializable {

	private static final long serialVersionUID = -2081856358957980433L;
	public String city;
	public String scenery;
	public String tags;
	public String type;

}
