/*
 * Stores cache entries under the type string joined to the key, and reads cached JSON text back as
 * a DynaBean.
 */
package cn.torlezo.util;

import cn.torlezo.model.DynaBean;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * 按类型存取缓存
 */
public class CacheUtil {
	public static void setTypeCache(Map<String, Object> cache, String type, String key, Object value) {
		// Keys are plain concatenation, so type "A" with key "BC" and type "AB" with key "C" share
		// one entry.
		cache.put(type + key, value);
	}

	public static Object getTypeCache(Map<String, Object> cache, String type, String key) {
		return cache.get(type + key);
	}

	/**
	 * 取缓存中的JSON为DynaBean,未缓存时返回null
	 */
	public static DynaBean getDynaBeanLocKeyTypeCache(Map<String, Object> cache, String type, String key) {
		Object value = getTypeCache(cache, type, key);
		if (value == null) {
			return null;
		}
		DynaBean bean = new DynaBean();
		// The cached value's string form must be JSON object text, or fastjson throws.
		bean.setValues(JSON.parseObject(value.toString()));
		return bean;
	}
}
