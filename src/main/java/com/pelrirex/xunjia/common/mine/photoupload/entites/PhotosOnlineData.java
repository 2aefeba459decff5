/*
 * Holds a list of PhotosOnlineDataItem entries with a string total, imgUrlBase and albumName. It
 * is Serializable, so every item in the list must be serializable too.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class PhotosOnlineData extends BaseModel implements Serializable {

	private static final long serialVersionUID = -8788575223773391185L;
	public String total;
	public List<PhotosOnlineDataItem> list;
	public String imgUrlBase;
	public String albumName;

}
