/*
 * Static helpers that pull single values out of JSON text, returning a fallback instead of
 * throwing when the text cannot be parsed.
 */
package com.qualelio.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonJson {

	/**
	 * 解析JSON字符串
	 * 
	 * @param json json字符串
	 * @param key 要获取的键值
	 * @return 返回键值的val，未知返回空字符串 ""
	 * 
	 */
	public static String doJson(String json, String key) {
		String val = "";
		// Text without any '{' is not parsed at all, so a top-level array yields ""; optString
		// also gives "" for a missing key.
		if (json != null && json.indexOf("{") >= 0) {
			try {
				JSONObject object = new JSONObject(json);
				val = object.optString(key);
				if (val == null)
					val = "";
			} catch (JSONException e) {
			}
		}
		return val;
	}

	/**
	 * 解析JSON字符串
	 * 
	 * @param json json字符串
	 * @param key 要获取的键值
	 * @return 返回键值的val，无法解析时返回 -2
	 * 
	 */
	public static int doJsonInt(String json, String key) {
		int val = -2;
		if (json != null && json.indexOf("{") >= 0) {
			try {
				JSONObject object = new JSONObject(json);
				// -2 marks only text that fails to parse; optInt returns 0 for a missing or
				// non-numeric key, so 0 is ambiguous.
				val = object.optInt(key);
			} catch (JSONException e) {
			}
		}
		return val;
	}
	
	//根据json字符串，获取两层数据，toplevel层为数组，subArrlevel为其里边的对象的属性
	public static String[] getSubArrFromJson(String jsonString, String toplevel,
			String subArrlevel) {
		String[] values = null;
		try {
			JSONObject jsonobject = new JSONObject(jsonString);
			JSONArray jsonarray = jsonobject.getJSONArray(toplevel);
			// Allocated before the loop, so a failure at one item returns the array with that and
			// later slots null: three items with the second lacking the key give [a, null, null].
			values = new String[jsonarray.length()];
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject item = jsonarray.getJSONObject(i);
				values[i] = item.getString(subArrlevel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return values;
	}

	//根据json字符串，获取两层数据，toplevel层为对象，subArrlevel为其里边的对象的属性
	public static int getSubIntFromJson(String jsonString, String toplevel,
			String subArrlevel) {
		// 0 is returned on any failure, which a caller cannot tell from a real 0.
		int count = 0;
		try {
			JSONObject jsonobject = new JSONObject(jsonString);

			JSONObject topObject = jsonobject.getJSONObject(toplevel);

			count = topObject.getInt(subArrlevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;
	}
	
}
