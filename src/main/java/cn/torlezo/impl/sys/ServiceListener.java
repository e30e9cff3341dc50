/*
 * Base class for request handlers: it offers cache helpers, a default entry point that returns
 * null, and doServiceMethod, which dispatches a request to a Spring bean by name. doServiceMethod
 * first requires a matching SYS_INTERFACE row. It then resolves the bean for appId, falling back
 * to PARENTSERVICE, and stores the app definition on the RequestModel. Next it unwraps the JDK
 * proxy to reach the real ParentService and reflectively calls the public method whose name equals
 * the action, ignoring case. The called method's result bean becomes the data of a fresh
 * ResponseModel.
 */
package cn.torlezo.impl.sys;

import cn.torlezo.controllor.RequestModel;
import cn.torlezo.controllor.ResponseModel;
import cn.torlezo.dao.MainDao;
import cn.torlezo.model.DynaBean;
import cn.torlezo.service.ParentService;
import cn.torlezo.service.system.SysServer;
import cn.torlezo.util.ApiUtil;
import cn.torlezo.util.CacheUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.aop.framework.AdvisedSupport;
import org.springframework.aop.framework.AopProxy;

/**
 * 需要监听的接口基础父类
 * 
 */
public abstract class ServiceListener {
	/**
	 * Public and static, so every subclass shares this one logger.
	 */
	public  static Logger logger = Logger.getLogger(ServiceListener.class);
	/**
	 * 进行设置缓存
	 * 
	 * @param rm
	 * @param key
	 * @param value
	 * @throws Exception
	 */
	protected void setCache(RequestModel rm, String key, Object value)
			throws Exception {
		/*
		 * 只写入写缓存
		 */

		CacheUtil.setTypeCache(rm.getBaseService().getBaseDao().getWriteCache(),
				"", key, JSON.toJSONString(value,
						SerializerFeature.WriteMapNullValue));
	}

	/**
	 * 获取设置的缓存内容
	 * 
	 * @param rm
	 * @param key
	 * @return
	 * @throws Exception
	 */
	protected Object getCache(RequestModel rm, String key) throws Exception {
		/*
		 * 从读缓存中读取缓存内容
		 */
		return CacheUtil.getTypeCache(rm.getBaseService().getBaseDao()
				.getReadCache(), "", key);
	}

	/**
	 * 监听事件程序入口,对于各执行方法可自行优化，本类提供基础支撑
	 * 
	 * @param request
	 * @param response
	 * @param baseDao
	 * @param paramBean
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public Object execute(HttpServletRequest request,
			HttpServletResponse response, MainDao baseDao, DynaBean paramBean)
			throws SQLException, Exception {
		// Default does nothing and returns null; handlers that need an entry point override it.
		return null;
	}

	/**
	 * 处理请求（查询数据库或者接口）
	 * 
	 * @param rm
	 * @param key
	 * @param action
	 * @param appId
	 * @param pId
	 * @return
	 * @throws Exception 
	 */
	protected ResponseModel doServiceMethod(RequestModel rm, String key,
			String action, String appId, String pId) throws Exception {
		// Stays an empty bean and is still returned as data when no method name matches the
		// action.
		DynaBean result=new DynaBean();
		ResponseModel resModel = ResponseModel.getInstance();
		CacheUtil.getDynaBeanLocKeyTypeCache(rm.getBaseService().getBaseDao()
				.getReadCache(), "SYSPRODUCT", pId);
		// Placeholders bind in order: REQTYPE gets action, PID gets pId, REQURL gets appId.
		List<DynaBean> interfaceList = rm
				.getBaseService()
				.getMainDao()
				.findWithQueryNoCache(
						"",
						new DynaBean(
								"SYS_INTERFACE"," and REQTYPE=? and PID=? and REQURL=?"), action, pId, appId);
		// No matching row returns code 40004, with its message text looked up through
		// ApiUtil.getBackName, before any bean is touched.
		if (interfaceList.size() == 0) {// 接口未开通返回
			result.setStr("CODE", "40004");
			result.setStr("MSG", ApiUtil.getBackName(
					rm.getBaseService().getBaseDao(), "40004"));
			logger.debug("校验异常:校验产品的接口是否开放,请参考:"+result.toJsonString());
			resModel.setData(result);
			return resModel;
		}
		// Beans are looked up by the appId string itself; an unknown appId routes to the shared
		// PARENTSERVICE bean.
		Object listenerBean = SysServer.getServer().getBean(appId);
		if (listenerBean == null) {
			listenerBean = SysServer.getServer().getBean("PARENTSERVICE");
		}
		DynaBean appBean = rm.getBaseService().findSysAppByCode("", appId);
		// Set before invocation so the target method can read it through rq.getAppBean(), as
		// SyslogService does for MAINTABLE and field mappings.
		rm.setAppBean(appBean);
		DynaBean serviceBean=null;
		if (appBean == null) {
			List<DynaBean> serviceList = rm
					.getBaseService()
					.getMainDao()
					.findWithQueryNoCache(
							"",
							new DynaBean("SYS_SERVICE", "AND SERVICEID = ? and PID=? "), appId, pId);
			// Keeps the first SYS_SERVICE row, or an empty bean when none matches.
			serviceBean = (serviceList.size()>0)?serviceList.get(0):new DynaBean();
		}
		// 获取目标对象
		ParentService listener=((ParentService) ServiceListener.getJdkDynamicProxyTargetObject(listenerBean));
		// getMethods yields public methods including inherited ones.
		Class ownerClass = listener.getClass();
		Method method[] = ownerClass.getMethods();
		// The first case-insensitive match wins: action "LISTINFO" or "listinfo" both invoke
		// listinfo(rm). Only the inner result bean of the returned ResponseModel is kept.
		for (Method m : method) {
			// 只遍历AID中的ACTION方法
			if (m.getName().toUpperCase().equals(action.toUpperCase())) {
				// 获取并执行该AID的ACTION方法
				ResponseModel rs = (ResponseModel) m
						.invoke(listener,rm);
				result=rs.getResult();
				break;
			}
		}
		resModel.setData(result);
		return resModel;
		
	}
	
	/**
     * 由于Spring的DI动态代理把目标类也就是真正的ParentService类保存到了代理类的一个属性上，
     * 所有我们需要通过JDK来获取该接口其代理类的目标对象
     * 
     * @param proxy
     * @return
     * @throws Exception
     */
    private static Object getJdkDynamicProxyTargetObject(Object proxy) throws Exception {
        /*
         * jdk的动态代理取目标对象的过程
         */
        Field h = proxy.getClass().getSuperclass().getDeclaredField("h");
        // The proxy's superclass is java.lang.reflect.Proxy, whose field h holds the invocation
        // handler. For a Spring JDK proxy, that handler is an AopProxy. If the bean is not a JDK
        // proxy, getDeclaredField throws NoSuchFieldException.
        h.setAccessible(true);
        AopProxy aopProxy = (AopProxy) h.get(proxy);
        Field advised = aopProxy.getClass().getDeclaredField("advised");
        advised.setAccessible(true);
        // The handler's advised field holds the AdvisedSupport, whose TargetSource returns the
        // unproxied bean.
        Object target = ((AdvisedSupport) advised.get(aopProxy)).getTargetSource().getTarget();
        return target;
    }
}
