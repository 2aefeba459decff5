/*
 * Pairs a status string with a PhotosOnlineData payload carrying the album list.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 图片上传后返回的实体类
 */
public class PhotoUpload extends BaseModel {

	public PhotosOnlineData data;
	public String status;

}
