/*
 * Online album response pairing a status string with album data.
 */
package com.pelrirex.xunjia.model.photos;

import com.pelrirex.xunjia.base.BaseModel;

public class PhotosOnline extends BaseModel {
	public String status;
	public PhotosOnlineData data;
}
