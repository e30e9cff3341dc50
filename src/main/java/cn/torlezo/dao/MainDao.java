/*
 * Runs SQL through Spring's JdbcTemplate and turns each row into a DynaBean. It also holds one
 * in-memory map that is returned as both the read cache and the write cache.
 */
package cn.torlezo.dao;

import cn.torlezo.model.DynaBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 关系库访问及缓存(只有一个库,key不区分库)
 */
public class MainDao extends JdbcTemplate {
	/**
	 * The same map backs getReadCache and getWriteCache, so an entry written through one is
	 * visible through the other.
	 */
	private final Map<String, Object> cache = new ConcurrentHashMap<>();

	/**
	 * 按表名和条件查询,args为条件中的参数
	 */
	public List<DynaBean> findWithQueryNoCache(String key, DynaBean bean, Object... args) {
		// key plays no part in the query. The SQL comes from the bean's table and where text, and
		// args bind that text's ? placeholders in order.
		List<DynaBean> list = new ArrayList<>();
		for (Map<String, Object> row : queryForList(
				"SELECT * FROM " + bean.getTable() + " WHERE 1=1 " + bean.getWhere(), args)) {
			DynaBean rowBean = new DynaBean();
			rowBean.setValues(row);
			list.add(rowBean);
		}
		return list;
	}

	public Map<String, Object> getReadCache() {
		return cache;
	}

	public Map<String, Object> getWriteCache() {
		return cache;
	}
}
