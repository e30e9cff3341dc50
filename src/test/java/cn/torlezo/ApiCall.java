/*
 * Test helper. It starts an in-memory MongoDB on a free port before this class fetches the Spring
 * context, then opens interfaces in SYS_INTERFACE and calls them through SysServiceListener the
 * way the servlet does.
 */
package cn.torlezo;

import cn.torlezo.controllor.ResponseModel;
import cn.torlezo.dao.MainDao;
import cn.torlezo.dao.MongoDao;
import cn.torlezo.impl.sys.SysServiceListener;
import cn.torlezo.model.DynaBean;
import cn.torlezo.service.system.SysServer;

import de.bwaldvogel.mongo.InMemoryMongoServer;

/**
 * 测试公用:先在空闲端口启动进程内MongoDB替身,再经SysServiceListener调用接口
 */
public class ApiCall {
	static {
		// The static block runs on first use of the class, so mongo.port is set before any
		// SysServer.getServer call made from here.
		System.setProperty("mongo.port", String.valueOf(new InMemoryMongoServer().bind().getPort()));
	}

	public static MainDao dao() {
		return (MainDao) SysServer.getServer().getBean("MainDao");
	}

	public static MongoDao mongoDao() {
		return (MongoDao) SysServer.getServer().getBean("MongoDao");
	}

	/**
	 * 为产品开通接口
	 */
	public static void open(String pid, String aid, String... acts) {
		for (String act : acts) {
			// INSERT IGNORE lets the same product, AID and ACT triple be opened repeatedly without
			// failing.
			dao().update("INSERT IGNORE INTO SYS_INTERFACE VALUES (?, ?, ?)", pid, aid, act);
		}
	}

	/**
	 * 调用产品pid的AID、ACT,其余参数按名、值交替给出,返回结果的DATA
	 */
	public static DynaBean call(String pid, String aid, String act, String... params) throws Exception {
		DynaBean paramBean = new DynaBean();
		paramBean.setStr("PRODUCTID", pid);
		paramBean.setStr("AID", aid);
		paramBean.setStr("ACT", act);
		// params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < params.length; i += 2) {
			paramBean.setStr(params[i], params[i + 1]);
		}
		ResponseModel rm = (ResponseModel) new SysServiceListener().execute(null, null, dao(), paramBean);
		// Callers see only the DATA entry of the result bean.
		return (DynaBean) rm.getResult().get("DATA");
	}
}
