/*
 * Describes one media bucket: a bucket name, a path string and a count in num.
 */
package com.pelrirex.xunjia.common.mine.photoupload.entites;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class PhotoBucketItem extends BaseModel {
	public String bucket_name;
	public String path;
	public int num;

}
