/*
 * Default service whose DAOs are injected by Spring. getBaseDao and getMainDao both return the
 * same MainDao.
 */
package cn.torlezo.service;

import cn.torlezo.dao.MainDao;
import cn.torlezo.dao.MongoDao;
import cn.torlezo.model.DynaBean;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 服务父类
 */
public class ParentService implements BaseService {
	@Autowired
	private MainDao mainDao;
	@Autowired
	private MongoDao mongoDao;

	public MainDao getBaseDao() {
		return mainDao;
	}

	public MainDao getMainDao() {
		return mainDao;
	}

	public MongoDao getMongoDao() {
		return mongoDao;
	}

	/**
	 * 按编码取应用及其字段(SYS_DIC,放在FIELDS中)
	 */
	public DynaBean findSysAppByCode(String key, String code) throws Exception {
		// code is matched against SYS_APP.CODE and also against SYS_DIC.AID, so an application's
		// fields are the SYS_DIC rows whose AID equals the application code.
		List<DynaBean> apps = mainDao.findWithQueryNoCache(key, new DynaBean("SYS_APP", " and CODE=?"), code);
		// An unknown code yields null rather than an empty bean.
		if (apps.isEmpty()) {
			return null;
		}
		DynaBean appBean = apps.get(0);
		appBean.set("FIELDS", mainDao.findWithQueryNoCache(key, new DynaBean("SYS_DIC", " and AID=?"), code));
		return appBean;
	}
}
