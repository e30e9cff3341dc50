/*
 * Copies maps, and fills a bean's unset fields from the defaults in an application's FIELDS list.
 */
package cn.torlezo.util;

import cn.torlezo.model.DynaBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanUtils {
	public static HashMap<String, Object> fromJsontoHashMap(Map<String, Object> json) {
		return new HashMap<>(json);
	}

	/**
	 * 按应用字段(FIELDS)的DEFAULTVALUE补全未赋值字段,getId为true时生成ID
	 */
	@SuppressWarnings("unchecked")
	public static void setDefaultValueByAppFieldSetting(DynaBean appBean, DynaBean bean, boolean getId) {
		// Field codes are upper-cased, and only keys whose value is null are filled, so an
		// explicit empty string is kept.
		for (DynaBean field : (List<DynaBean>) appBean.get("FIELDS")) {
			String code = field.getStr("CODE").toUpperCase();
			if (bean.get(code) == null) {
				bean.set(code, field.get("DEFAULTVALUE"));
			}
		}
		if (getId) {
			// With getId true, ID is replaced by a fresh random UUID even when one was already
			// set.
			bean.setStr("ID", SyConstant.getUUID());
		}
	}
}
