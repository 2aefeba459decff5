/*
 * Wraps a UrlInfo payload with one imgUrl string. UrlInfo is a non-static inner class, so each
 * instance needs an enclosing PhotoUrlInfo.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 图片服务器地址实体类
 */
public class PhotoUrlInfo extends CustomDataModel {

	public UrlInfo data;

	public class UrlInfo extends BaseModel {
		public String imgUrl;

	}
}
