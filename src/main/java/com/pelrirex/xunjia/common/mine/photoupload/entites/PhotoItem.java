/*
 * Holds one local image read from MediaStore. date_add starts as DATE_ADDED and may be replaced by
 * an EXIF timestamp. Serializable, so it can go into a Bundle.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class PhotoItem extends BaseModel implements Serializable {

	private static final long serialVersionUID = -3558115665786041455L;
	public long id = 0;
	public String bucketName;
	public String show_path;
	public String path;
	public String name;
	public long date_add;

}
