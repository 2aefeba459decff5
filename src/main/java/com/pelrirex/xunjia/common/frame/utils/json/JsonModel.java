package com.pelrirex.xunjia.common.frame.utils.json;

/**
 * 此类是json转对象的实体类的父类，提供了自己将自己转换成json的方法
 * 
 */
public class JsonModel {

    /**
     * 转成json格式的数据
     */
	public String toJson() {
		// Serializes through the shared Gson instance using the runtime class, so subclass fields
		// are included.
		return GsonHelper.getInstance().toJson(this);
	}
}
