/*
 * Carries one call's context through dispatch: the base service chosen for the call, the raw
 * parameter bean, and an application bean that is attached later through setAppBean.
 */
package cn.torlezo.controllor;

import cn.torlezo.model.DynaBean;
import cn.torlezo.service.BaseService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * 请求对象:基础服务、请求参数及所属应用
 */
public class RequestModel {
	private BaseService baseService;
	private DynaBean paramBean;
	private DynaBean appBean;

	public RequestModel(BaseService baseService, DynaBean paramBean) {
		this.baseService = baseService;
		this.paramBean = paramBean;
	}

	public BaseService getBaseService() {
		return baseService;
	}

	public DynaBean getParamBean() {
		return paramBean;
	}

	/**
	 * 参数_DATA,JSON数组
	 */
	public JSONArray getParamJson() {
		// A missing _DATA is read as "[]", so callers get an empty array rather than null;
		// malformed JSON makes fastjson throw.
		return JSON.parseArray(paramBean.getStr("_DATA", "[]"));
	}

	public DynaBean getAppBean() {
		return appBean;
	}

	public void setAppBean(DynaBean appBean) {
		this.appBean = appBean;
	}
}
