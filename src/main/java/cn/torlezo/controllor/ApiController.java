/*
 * Serves the /api endpoint. Each request's parameters are flattened into a DynaBean and passed,
 * with the container's MainDao, to a SysServiceListener. The result bean of the returned
 * ResponseModel is then written back as JSON.
 */
package cn.torlezo.controllor;

import cn.torlezo.dao.MainDao;
import cn.torlezo.impl.sys.SysServiceListener;
import cn.torlezo.model.DynaBean;
import cn.torlezo.service.system.SysServer;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 接口入口:请求参数交SysServiceListener处理,返回结果JSON
 */
@WebServlet("/api")
public class ApiController extends HttpServlet {
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The encoding has to be set before the parameter map is first read; otherwise non-ASCII
		// values are decoded with the container default.
		request.setCharacterEncoding("UTF-8");
		DynaBean paramBean = new DynaBean();
		for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
			// Only the first value of a repeated parameter is kept, so for a=1&a=2 the bean holds
			// a="1".
			paramBean.setStr(param.getKey(), param.getValue()[0]);
		}
		try {
			ResponseModel rm = (ResponseModel) new SysServiceListener().execute(request, response,
					(MainDao) SysServer.getServer().getBean("MainDao"), paramBean);
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(rm.getResult().toJsonString());
		} catch (Exception e) {
			// Any failure, including a failed cast of the listener's result, is rethrown as a
			// ServletException for the container to report.
			throw new ServletException(e);
		}
	}
}
