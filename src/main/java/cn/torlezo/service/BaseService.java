/*
 * Services expose their relational and MongoDB DAOs and look up an application bean by its code.
 */
package cn.torlezo.service;

import cn.torlezo.dao.MainDao;
import cn.torlezo.dao.MongoDao;
import cn.torlezo.model.DynaBean;

/**
 * 基础服务接口
 */
public interface BaseService {
	MainDao getBaseDao();

	MainDao getMainDao();

	MongoDao getMongoDao();

	DynaBean findSysAppByCode(String key, String code) throws Exception;
}
