package com.zenreren.instrumentpracticeteacher.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * JSON to maps and back with Gson: numbers come out as Double, objects as maps, arrays as lists.
 */
public class JsonUtil {
	private static final Gson gson = new Gson();

	/**
	 * @return the object as a map, or null when the text is not a JSON object
	 */
	public static Map<String, Object> jsonToMap(String json) {
		// Any parse failure, a JSON array or plain text for example, is logged and becomes null,
		// so callers must check for null.
		try {
			return gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
		} catch (Exception e) {
			MyLog.e("JsonUtil", "not a JSON object: " + json);
			return null;
		}
	}

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * Appends every item of source to target.
	 */
	public static <T> void addList(List<T> target, List<T> source) {
		// A null list on either side makes this do nothing instead of throwing.
		if (target != null && source != null) {
			target.addAll(source);
		}
	}
}
