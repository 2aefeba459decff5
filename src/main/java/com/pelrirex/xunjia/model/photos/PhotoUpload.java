/*
 * Upload response pairing a status string with a PhotosOnlineData payload.
 */
package com.pelrirex.xunjia.model.photos;

import com.pelrirex.xunjia.base.BaseModel;

public class PhotoUpload extends BaseModel {
	public String status;
	public PhotosOnlineData data;
}
