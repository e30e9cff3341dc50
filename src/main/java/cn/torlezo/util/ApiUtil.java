/*
 * Queries small system tables: return-code names from SYS_BACKCODE, and change-log rows from
 * SYS_CHANGELOG filtered by product, action and optionally by application ids.
 */
package cn.torlezo.util;

import cn.torlezo.dao.MainDao;
import cn.torlezo.model.DynaBean;
import cn.torlezo.service.BaseService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ApiUtil {
	/**
	 * 返回码的说明(SYS_BACKCODE)
	 */
	public static String getBackName(MainDao dao, String code) {
		List<DynaBean> list = dao.findWithQueryNoCache("", new DynaBean("SYS_BACKCODE", " and CODE=?"), code);
		// An unknown code gives an empty string, and only the first matching row is read.
		return list.isEmpty() ? "" : list.get(0).getStr("NAME");
	}

	public static List<DynaBean> modifyList(BaseService baseService, DynaBean paramBean, String sqlWhere,
			String aids) {
		return changeList(baseService, paramBean, sqlWhere, aids, "MODIFY");
	}

	public static List<DynaBean> removeList(BaseService baseService, DynaBean paramBean, String sqlWhere,
			String aids) {
		return changeList(baseService, paramBean, sqlWhere, aids, "REMOVE");
	}

	public static List<DynaBean> createList(BaseService baseService, DynaBean paramBean, String sqlWhere,
			String aids) {
		return changeList(baseService, paramBean, sqlWhere, aids, "CREATE");
	}

	/**
	 * 变更记录(SYS_CHANGELOG),sqlWhere中PID的参数为PRODUCTID,aids不为空时只取这些应用(逗号分隔)
	 */
	private static List<DynaBean> changeList(BaseService baseService, DynaBean paramBean, String sqlWhere,
			String aids, String action) {
		// Bind order must follow placeholder order. The caller's sqlWhere must hold exactly one ?,
		// which takes PRODUCTID; ACTION comes next, then one value per aid.
		List<Object> args = new ArrayList<>();
		args.add(paramBean.getStr("PRODUCTID"));
		args.add(action);
		String where = sqlWhere + " and ACTION=?";
		// aids must not be null; an empty string selects every application.
		if (aids.length() != 0) {
			String[] aidArray = aids.split(",");
			where += " and AID in (" + String.join(",", Collections.nCopies(aidArray.length, "?")) + ")";
			args.addAll(Arrays.asList(aidArray));
		}
		return baseService.getMainDao().findWithQueryNoCache(paramBean.getStr("KEY", ""),
				new DynaBean("SYS_CHANGELOG", where + " order by LOGTIME"), args.toArray());
	}
}
