package com.ixvabex.library.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Empty json or a null type gives null; malformed json throws Gson's JsonSyntaxException.
	 */
	public static <T> T fromJson(String json, Type type) {
		if (isEmpty(json) || type == null) {
			return null;
		}
		return new Gson().fromJson(json, type);
	}
}
