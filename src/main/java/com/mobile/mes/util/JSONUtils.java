/*
 * Turns a JSON string into an instance of the given class through one shared Gson instance.
 */
package com.mobile.mes.util;

import com.google.gson.Gson;

public class JSONUtils {

	private static final Gson gson = new Gson();

	/**
	 * JSON字符串转实体，键名对应实体的字段名
	 */
	public static <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}
}
