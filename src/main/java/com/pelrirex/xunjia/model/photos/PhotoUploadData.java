/*
 * Describes one uploaded image by its id, extension and image URL.
 */
package com.pelrirex.xunjia.model.photos;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class PhotoUploadData extends BaseModel {
	public String id;
	public String imgExt;
	public String imgUrl;
}
