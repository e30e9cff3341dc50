/*
 * Wraps the result bean that is returned to callers; setData places the payload under that bean's
 * DATA key.
 */
package cn.torlezo.controllor;

import cn.torlezo.model.DynaBean;

/**
 * 返回对象
 */
public class ResponseModel {
	private DynaBean result = new DynaBean();

	public static ResponseModel getInstance() {
		return new ResponseModel();
	}

	public DynaBean getResult() {
		return result;
	}

	public void setData(Object data) {
		result.set("DATA", data);
	}
}
