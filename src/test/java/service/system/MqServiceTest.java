/*
 * Integration tests for hand-off between products over RabbitMQ: P1 sends a SYSLOG create request,
 * and P2's consumer stores it in MongoDB. They need a broker on localhost:5672 that accepts the
 * guest credentials.
 */
package service.system;

import static cn.torlezo.ApiCall.call;
import static cn.torlezo.ApiCall.dao;
import static cn.torlezo.ApiCall.mongoDao;
import static cn.torlezo.ApiCall.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.junit.Test;

public class MqServiceTest {
	@Test
	public void sentCreateIsConsumedIntoMongo() throws Exception {
		// REPLACE keeps a single SYS_MQ row for the queue across repeated runs.
		dao().update("REPLACE INTO SYS_MQ VALUES ('P2QUEUE', 'localhost', 5672, 'guest', 'guest', 'Y')");
		open("P1", "MQ", "sendRabbitMq");
		open("P2", "MQ", "getRabbitMq");
		open("P2", "SYSLOG", "create");
		MongoCollection<Document> logs = mongoDao().getMongoCollection("SYS_LOG");
		// Dropping SYS_LOG makes the document count start from zero.
		logs.drop();
		// The consumer is started before the send, so the message already has a listener.
		call("P2", "MQ", "getRabbitMq");
		call("P1", "MQ", "sendRabbitMq", "_DATA", "[{\"PID\":\"P2\",\"AID\":\"SYSLOG\",\"ACTION\":\"create\","
				+ "\"DATA\":[{\"CONTENT\":\"m1\"},{\"CONTENT\":\"m2\"}]}]");
		// Polls up to 100 times at 100 ms, about 10 s, for both documents, then waits 200 ms more
		// so that any extra document would show in the count.
		for (int i = 0; i < 100 && logs.countDocuments() < 2; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		// Neither message gives a TYPE, and both are stored as INFO.
		assertEquals(2, logs.countDocuments(new Document("TYPE", "INFO")));
	}

	@Test
	public void consumerStartsForQuotedProductId() throws Exception {
		dao().update("REPLACE INTO SYS_MQ VALUES ('P''3QUEUE', 'localhost', 5672, 'guest', 'guest', 'Y')");
		open("P'3", "MQ", "getRabbitMq");
		// Starting a consumer from a quoted product's queue row returns an empty DATA bean.
		assertTrue(call("P'3", "MQ", "getRabbitMq").isEmpty());
	}
}
