/*
 * A HashMap of column or parameter values that can also carry a table name and a WHERE fragment
 * for MainDao and MongoDao queries. Its typed getters convert values through their string form.
 */
package cn.torlezo.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态数据对象,可带表名和查询条件
 */
public class DynaBean extends HashMap<String, Object> {
	private String table;
	/**
	 * Defaults to empty, so MainDao's "WHERE 1=1 " prefix stands alone when no condition is given.
	 */
	private String where = "";

	public DynaBean() {
	}

	public DynaBean(String table) {
		this.table = table;
	}

	public DynaBean(String table, String where) {
		this.table = table;
		this.where = where;
	}

	public String getTable() {
		return table;
	}

	public String getWhere() {
		return where;
	}

	public void set(String key, Object value) {
		put(key, value);
	}

	public void setStr(String key, String value) {
		put(key, value);
	}

	public String getStr(String key) {
		return getStr(key, null);
	}

	public String getStr(String key, String defaultValue) {
		Object value = get(key);
		// Non-string values go through toString, so a stored Integer 5 reads as "5".
		return value == null ? defaultValue : value.toString();
	}

	public int getInt(String key) {
		// A missing key passes null to parseInt, which throws NumberFormatException.
		return Integer.parseInt(getStr(key));
	}

	public long getLong(String key, long defaultValue) {
		// A missing key parses the default's string form, so getLong("X", 7) gives 7.
		return Long.parseLong(getStr(key, String.valueOf(defaultValue)));
	}

	public void setValues(Map<String, Object> values) {
		putAll(values);
	}

	public String toJsonString() {
		// WriteMapNullValue keeps keys whose value is null in the JSON output.
		return JSON.toJSONString(this, SerializerFeature.WriteMapNullValue);
	}
}
