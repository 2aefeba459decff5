/*
 * Describes one online photo, with every field kept as a string, including uploadTime and status,
 * plus a PhotosOnlineDataItemCnCnInfo, which must also be Serializable for this item to serialize.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class PhotosOnlineDataItem extends BaseModel implements Serializable {

	private static final long serialVersionUID = 3664166160054664791L;
	public String name;
	public String id;
	public String uploadTime;
	public String imgPath;
	public String imgExt;
	public String status;
	public PhotosOnlineDataItemCnCnInfo info;

}
