/*
 * One photo in an album listing: id, name, image path, upload time, status and extension. A nested
 * info object adds tags and location details.
 */
package com.pelrirex.xunjia.model.photos;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class PhotosOnlineDataItem extends BaseModel implements Serializable {

	private static final long serialVersionUID = 3664166160054664791L;
	public String id;
	public String name;
	public String imgPath;
	public String uploadTime;
	public String status;
	public String imgExt;
	public PhotosOnlineDataItemCnCnInfo info;

}
