/*
 * Logs each call's parameters and its result bean, both as JSON, through log4j at info level.
 */
package cn.torlezo.util;

import cn.torlezo.controllor.RequestModel;
import cn.torlezo.controllor.ResponseModel;
import cn.torlezo.model.DynaBean;

import org.apache.log4j.Logger;

public class LogUtil {
	private static Logger logger = Logger.getLogger(LogUtil.class);

	/**
	 * 记录接口调用及结果
	 */
	public static void logAppDetail(DynaBean paramBean, RequestModel rm, ResponseModel response) {
		logger.info("调用:" + paramBean.toJsonString() + ",结果:" + response.getResult().toJsonString());
	}
}
