/*
 * One entry of an AdEvent list, holding an image address, a sort value, a title and a target
 * address, all as strings.
 */
package com.pelrirex.xunjia.common.workench.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class AdEventItem extends BaseModel implements Serializable {
	public String img_url;
	public String sort;
	public String title;
	public String target_url;
}
