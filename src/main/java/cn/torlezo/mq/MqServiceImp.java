/*
 * Publishes a bean as JSON to a RabbitMQ queue. The broker's host, port and credentials come from
 * the queue's enabled SYS_MQ row. RabbitMqConsumer reuses connect, so sender and consumer read the
 * same row layout.
 */
package cn.torlezo.mq;

import cn.torlezo.dao.MainDao;
import cn.torlezo.model.DynaBean;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RabbitMQ发送,连接参数取自队列在SYS_MQ中的记录
 */
public class MqServiceImp {
	private static final Log logger = LogFactory.getLog(MqServiceImp.class);

	static Connection connect(DynaBean mqBean) throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(mqBean.getStr("HOST"));
		// getInt throws if PORT is missing or not numeric.
		factory.setPort(mqBean.getInt("PORT"));
		factory.setUsername(mqBean.getStr("USERNAME"));
		factory.setPassword(mqBean.getStr("PASSWORD"));
		return factory.newConnection();
	}

	/**
	 * 以JSON推送bean到队列queueName
	 */
	public static void sendRabbitMq(String key, MainDao dao, String queueName, DynaBean bean, DynaBean paramBean)
			throws Exception {
		DynaBean mqBean = dao.findWithQueryNoCache(key,
				new DynaBean("SYS_MQ", " and QUEUENAME=? and ENABLE='Y'"), queueName).get(0);
		String message = bean.toJsonString();
		try (Connection connection = connect(mqBean)) {
			Channel channel = connection.createChannel();
			// Declared durable, non-exclusive and not auto-deleted, with the same arguments the
			// consumer uses; redeclaring an existing queue with different arguments fails.
			channel.queueDeclare(queueName, true, false, false, null);
			// The default exchange "" routes a message straight to the queue whose name equals the
			// routing key.
			channel.basicPublish("", queueName, null, message.getBytes(StandardCharsets.UTF_8));
		}
		logger.info(paramBean.getStr("PRODUCTID") + "推送到" + queueName + ":" + message);
	}
}
