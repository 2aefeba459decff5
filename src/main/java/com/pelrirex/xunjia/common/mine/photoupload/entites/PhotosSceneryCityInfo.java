/*
 * Pairs a status string with PhotosSceneryCityInfoData holding a city and a scenerys array.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 图片上传城市景点
 */
public class PhotosSceneryCityInfo extends BaseModel {

	public PhotosSceneryCityInfoData data;
	public String status;
}
