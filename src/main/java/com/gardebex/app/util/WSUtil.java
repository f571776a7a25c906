package com.gardebex.app.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具。
 */
public class WSUtil {

	/**
	 * 把一个 JSON 对象的文本转为 Map(只取第一层, 值保持 JSONObject 给出的类型)。
	 * 文本不是 JSON 对象时返回空 Map。
	 */
	public static Map<String, Object> JsonToMap(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// Null or non-object text throws here and yields an empty map. Nested values stay
			// JSONObject/JSONArray, and JSON null stays JSONObject.NULL.
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
