/*
 * Same shape as PhotoUpload: a status string plus a PhotosOnlineData payload.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class PhotosOnline extends BaseModel {
	public String status;
	public PhotosOnlineData data;

}
