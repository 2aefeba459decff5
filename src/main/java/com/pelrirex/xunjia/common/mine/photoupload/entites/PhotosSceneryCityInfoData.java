/*
 * Holds a city string and a scenerys array, which is null until it is assigned.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 图片上传城市景点
 */
public class PhotosSceneryCityInfoData extends BaseModel {
	public String city;
	public String[] scenerys;

}
