// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the current thread, such as the request's config and credentials.
 */
public class ZCThreadLocal {

	private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

	public static void putValue(String key, Object value) {
		VALUES.get().put(key, value);
	}

	public static Object getValue(String key) {
		return VALUES.get().get(key);
	}

	public static void clearAllKeys() {
		VALUES.get().clear();
	}
}
