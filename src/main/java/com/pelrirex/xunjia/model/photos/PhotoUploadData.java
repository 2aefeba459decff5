package com.pelrirex.xunjia.model.photos;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * Holds the id, extension and URL of one uploaded image.
 */
public class PhotoUploadData extends BaseModel {
	public String id;
	public String imgExt;
	public String imgUrl;
}
