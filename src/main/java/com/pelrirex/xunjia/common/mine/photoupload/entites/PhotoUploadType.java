/*
 * Holds an id and a name, both kept as strings rather than numbers.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 图片上传类型后返回的实体类
 */
public class PhotoUploadType extends BaseModel {

	public String id;
	public String name;

}
