/*
 * Maps each application field's upper-cased CODE to its COLUMNNAME in FIELDS order. A repeated
 * code keeps its first position but takes the later column name.
 */
package cn.torlezo.util.sql;

import cn.torlezo.model.DynaBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SqlBuilder {
	/**
	 * 应用字段编码(大写)对应的列名
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getColumnNameByApp(DynaBean appBean) {
		Map<String, String> columns = new LinkedHashMap<>();
		for (DynaBean field : (List<DynaBean>) appBean.get("FIELDS")) {
			columns.put(field.getStr("CODE").toUpperCase(), field.getStr("COLUMNNAME"));
		}
		return columns;
	}
}
