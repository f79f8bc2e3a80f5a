package com.tallefen.car.util;

import com.google.gson.Gson;

import java.util.List;

/**
 * JSON to and from beans with Gson. Parse errors are not caught: they reach the caller (for the
 * HTTP handlers, parseResponse then reports a failure).
 */
public class GsonTools {
	private static final Gson GSON = new Gson();

	public static <T> T getPerson(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	public static String beanToJson(Object bean) {
		return GSON.toJson(bean);
	}

	public static String listToJson(List<?> list) {
		return GSON.toJson(list);
	}
}
