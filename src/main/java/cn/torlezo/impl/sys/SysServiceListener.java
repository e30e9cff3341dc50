/*
 * Shared entry listener for the servlet, the queue consumer and the tests. It pairs the
 * PARENTSERVICE bean with the parameters and hands KEY, ACT, AID and PRODUCTID to the inherited
 * doServiceMethod.
 */
package cn.torlezo.impl.sys;

import cn.torlezo.controllor.RequestModel;
import cn.torlezo.dao.MainDao;
import cn.torlezo.model.DynaBean;
import cn.torlezo.service.BaseService;
import cn.torlezo.service.system.SysServer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统监听:以PARENTSERVICE为基础服务,按PRODUCTID、AID、ACT、KEY分发请求
 */
public class SysServiceListener extends ServiceListener {
	@Override
	public Object execute(HttpServletRequest request, HttpServletResponse response, MainDao baseDao,
			DynaBean paramBean) throws Exception {
		RequestModel rm = new RequestModel((BaseService) SysServer.getServer().getBean("PARENTSERVICE"), paramBean);
		// KEY falls back to an empty string, while ACT, AID and PRODUCTID stay null when absent.
		return doServiceMethod(rm, paramBean.getStr("KEY", ""), paramBean.getStr("ACT"), paramBean.getStr("AID"),
				paramBean.getStr("PRODUCTID"));
	}
}
