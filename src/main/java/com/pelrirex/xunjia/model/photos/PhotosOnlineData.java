/*
 * Album listing with the album name, a total kept as a string, a base image URL and the list of
 * photo items. This class and its item types are Serializable, so the whole tree can be
 * serialized.
 */
package com.pelrirex.xunjia.model.photos;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class PhotosOnlineData extends BaseModel implements Serializable {

	private static final long serialVersionUID = -8788575223773391185L;
	public String albumName;
	public String total;
	public String imgUrlBase;
	public List<PhotosOnlineDataItem> list;

}
