/*
 * Consumes the queue described by one SYS_MQ row. Each message body is parsed as a JSON object
 * into parameters and run through SysServiceListener without a servlet request or response. The
 * result, or any failure, is logged.
 */
package cn.torlezo.mq;

import cn.torlezo.controllor.ResponseModel;
import cn.torlezo.dao.MainDao;
import cn.torlezo.impl.sys.SysServiceListener;
import cn.torlezo.model.DynaBean;
import cn.torlezo.service.system.SysServer;

import com.alibaba.fastjson.JSON;
import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 消费SYS_MQ记录的队列,每条消息作为请求参数经SysServiceListener处理
 */
public class RabbitMqConsumer implements Runnable {
	private static final Log logger = LogFactory.getLog(RabbitMqConsumer.class);
	private final DynaBean mqBean;

	public RabbitMqConsumer(DynaBean mqBean) {
		this.mqBean = mqBean;
	}

	public void run() {
		String queueName = mqBean.getStr("QUEUENAME");
		try {
			// The connection and channel are not closed here, so consumption continues after run
			// returns.
			Channel channel = MqServiceImp.connect(mqBean).createChannel();
			channel.queueDeclare(queueName, true, false, false, null);
			// With autoAck true, each message is acknowledged on delivery, so a message whose
			// handling fails is only logged and is not redelivered.
			channel.basicConsume(queueName, true, (tag, delivery) -> {
				DynaBean paramBean = new DynaBean();
				// The body must be a JSON object; an array or invalid JSON throws here, outside
				// the inner try that logs handling failures.
				paramBean.setValues(JSON.parseObject(new String(delivery.getBody(), StandardCharsets.UTF_8)));
				try {
					ResponseModel rm = (ResponseModel) new SysServiceListener().execute(null, null,
							(MainDao) SysServer.getServer().getBean("MainDao"), paramBean);
					logger.info(queueName + "处理结果:" + rm.getResult().toJsonString());
				} catch (Exception e) {
					logger.error(queueName + "处理失败:" + paramBean.toJsonString(), e);
				}
			}, tag -> {
			});
		} catch (Exception e) {
			logger.error(queueName + "消费失败", e);
		}
	}
}
