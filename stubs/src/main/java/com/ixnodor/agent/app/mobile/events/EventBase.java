package com.ixnodor.agent.app.mobile.events;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the monitoring agent's event base (outside code, not served): toString writes the
 * public instance fields as one JSON object. A list of stored event texts becomes an array of
 * their JSON objects.
 */
public class EventBase {

	public static final String q = "\"";

	@Override
	public String toString() {
		return toJson(null);
	}

	/**
	 * names: the fields to write, in that order; null writes every public instance field.
	 */
	protected String toJson(String[] names) {
		JSONObject json = new JSONObject();
		try {
			if (names == null) {
				for (Field f : getClass().getFields()) {
					if (!Modifier.isStatic(f.getModifiers())) {
						json.put(f.getName(), jsonValue(f.get(this)));
					}
				}
			} else {
				for (String name : names) {
					json.put(name, jsonValue(getClass().getField(name).get(this)));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private static Object jsonValue(Object v) {
		if (v == null) {
			return JSONObject.NULL;
		}
		if (v instanceof List) {
			JSONArray a = new JSONArray();
			for (Object o : (List<?>) v) {
				try {
					a.put(new JSONObject(o.toString()));
				} catch (Exception notJson) {
					a.put(o.toString());
				}
			}
			return a;
		}
		if (v instanceof Map) {
			return new JSONObject((Map<?, ?>) v);
		}
		if (v instanceof Number || v instanceof Boolean || v instanceof String) {
			return v;
		}
		return v.toString();
	}
}
