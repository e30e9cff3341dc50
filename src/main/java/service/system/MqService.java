/*
 * Message-queue handlers. sendRabbitMq takes the first element of the request JSON, wraps its DATA
 * with a generated header and target ids, and passes it to MqServiceImp for the queue named after
 * the target PID plus "QUEUE". getRabbitMq finds the enabled SYS_MQ row for PRODUCTID plus "QUEUE"
 * and starts a RabbitMqConsumer on a new thread. Both return a response without waiting for
 * delivery or consumption.
 */
package service.system;

import cn.torlezo.controllor.RequestModel;
import cn.torlezo.controllor.ResponseModel;
import cn.torlezo.dao.MainDao;
import cn.torlezo.model.DynaBean;
import cn.torlezo.mq.MqServiceImp;
import cn.torlezo.mq.RabbitMqConsumer;
import cn.torlezo.service.ParentService;
import cn.torlezo.util.ApiUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MqService extends ParentService {
	private final Log logger = LogFactory.getLog(MqService.class);

	/**
	 * 推送信息到队列
	 * @param rq
	 * @return
	 * @throws Exception 
	 */
	public ResponseModel sendRabbitMq(RequestModel rq) throws Exception{
		MainDao baseDao=rq.getBaseService().getMainDao();
		ResponseModel rpm = ResponseModel.getInstance();
		DynaBean paramBean=rq.getParamBean();
		String dbkey= paramBean.getStr("KEY","");
		JSONArray jsonArray = rq.getParamJson();
		// Only element 0 is read; any further elements are ignored.
		JSONObject jsonObject = jsonArray.getJSONObject(0);//获取第一组JSON
		String pidTo = jsonObject.getString("PID");
		String aidTo = jsonObject.getString("AID");
		String actionTo = jsonObject.getString("ACTION");
		//消息头
		StringBuffer msgHeadSb = new StringBuffer();
		// The header is five semicolon-separated fields ending in a random UUID, such as
		// "1;1;CLIENT;N;" followed by the UUID, so each send gets a distinct header.
		msgHeadSb.append("1;");
		msgHeadSb.append("1;");
		msgHeadSb.append("CLIENT;");
		msgHeadSb.append("N;");
		msgHeadSb.append(UUID.randomUUID());
		//发送给目标的数据
		DynaBean targetBean = new DynaBean();
		targetBean.set("_DATA", jsonObject.get("DATA"));
		targetBean.setStr("_HEAD", msgHeadSb.toString());
		targetBean.setStr("PRODUCTID", pidTo);
		targetBean.setStr("AID", aidTo);
		targetBean.setStr("ACT", actionTo);
		// The queue name is the target PID plus "QUEUE"; PID "P01" gives "P01QUEUE".
		MqServiceImp.sendRabbitMq(dbkey, baseDao, pidTo+"QUEUE", targetBean,paramBean);
		return rpm;
	}

	/**
	 * 获取队列传来的内容
	 * @param rq
	 * @return
	 * @throws Exception 
	 */
	public ResponseModel getRabbitMq(RequestModel rq) throws Exception{
		MainDao baseDao=rq.getBaseService().getMainDao();
		ResponseModel rpm = ResponseModel.getInstance();
		DynaBean paramBean=rq.getParamBean();
		String dbkey= paramBean.getStr("KEY","");
		String pid = paramBean.getStr("PRODUCTID");
		//查询MQ表
		DynaBean queryMqBean = new DynaBean("SYS_MQ",
				"AND queuename=? AND ENABLE='Y' ");
		List<DynaBean> mqBeanList = baseDao.findWithQueryNoCache(dbkey, queryMqBean, pid + "QUEUE");
		// No enabled queue for the product returns code 40035 and does not start a consumer.
		if (mqBeanList.isEmpty()) {//产品无启用的队列
			rpm.getResult().setStr("CODE", "40035");
			rpm.getResult().setStr("MSG", ApiUtil.getBackName(baseDao, "40035"));
			return rpm;
		}
		DynaBean mqBean = mqBeanList.get(0);
		//消费队列
		RabbitMqConsumer consumer = new RabbitMqConsumer(mqBean);
		// The consumer runs on its own thread, and this method returns the empty response at once;
		// consumed content never reaches this response.
		Thread cuThread = new Thread(consumer);
		cuThread.start();
		return rpm;
	}

}
