package com.pelrirex.xunjia.common.frame.utils.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * google json 解析 gson 工具类
 */
public class GsonHelper {

	private Gson gson;
	private static GsonHelper its = null;

    /**
     * Lazily creates the single shared instance on the first call; later calls return that same
     * instance.
     */
    public static GsonHelper getInstance() {
        if (its == null) {
            its = new GsonHelper();
        }
        return its;
    }

    private GsonHelper() {
        gson = new Gson();
    }

	/**
	 * 解析数据成json格式
	 * @param obj
	 * @return obj的json格式
	 */
    public String toJson(Object obj) {
		return gson.toJson(obj);
	}
	
	/**
	 * 解析json到obj的变量中
	 * @param json 需要解析的json字符串
	 * @param typeOfT 需要解析成的目标对象
	 * @return typeOfT 的实体类
	 */
	public Object fromJson(String json, Type typeOfT) {
        // The input is trimmed first, so surrounding whitespace is ignored; a null json throws
        // NullPointerException here.
        return gson.fromJson(json.trim(), typeOfT);
	}

}
