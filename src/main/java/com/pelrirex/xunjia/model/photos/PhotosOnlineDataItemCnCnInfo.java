/*
 * Descriptive details attached to one photo item: tags, city, scenery and type, all kept as plain
 * strings.
 */
package com.pelrirex.xunjia.model.photos;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class PhotosOnlineDataItemCnCnInfo extends BaseModel implements Serializable {

	private static final long serialVersionUID = -2081856358957980433L;
	public String tags;
	public String city;
	public String scenery;
	public String type;

}
