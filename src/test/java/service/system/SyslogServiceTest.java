/*
 * Exercises the SYSLOG interface on MongoDB: create from a _DATA array, count with a JSON WHERE,
 * and paging and ordering in listinfo. It also tests the where builder, which maps field codes to
 * column names and operator names to $-operators.
 */
package service.system;

import static cn.torlezo.ApiCall.call;
import static cn.torlezo.ApiCall.mongoDao;
import static cn.torlezo.ApiCall.open;
import static org.junit.Assert.assertEquals;

import cn.torlezo.model.DynaBean;
import cn.torlezo.util.sql.SqlBuilderMongo;

import com.mongodb.BasicDBObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.Test;

public class SyslogServiceTest {
	@Test
	@SuppressWarnings("unchecked")
	public void createCountAndListinfo() throws Exception {
		open("T3", "SYSLOG", "create", "count", "listinfo");
		mongoDao().getMongoCollection("SYS_LOG").drop();
		call("T3", "SYSLOG", "create", "_DATA", "[{\"CONTENT\":\"c\",\"LOGTIME\":1},"
				+ "{\"CONTENT\":\"a\",\"LOGTIME\":3,\"TYPE\":\"ERROR\"},{\"CONTENT\":\"b\",\"LOGTIME\":2}]");
		// An empty _DATA array adds nothing, so the total stays 3.
		call("T3", "SYSLOG", "create", "_DATA", "[]");
		assertEquals(3L, call("T3", "SYSLOG", "count").get("DATA"));
		assertEquals(1L,
				call("T3", "SYSLOG", "count", "WHERE", "{\"TYPE\":\"INFO\",\"LOGTIME\":{\"GTE\":2}}").get("DATA"));

		// 未给ORDER时按应用的SORTBY(LOGTIME)排序
		DynaBean list = call("T3", "SYSLOG", "listinfo", "PAGENUM", "2", "PAGESIZE", "2");
		// Sorted by LOGTIME the documents run c(1), b(2), a(3), so page 2 of size 2 holds only a,
		// while TOTALSIZE still counts all three.
		assertEquals(3L, list.get("TOTALSIZE"));
		assertEquals(1, list.get("LISTSIZE"));
		Document a = ((List<Document>) list.get("DATA")).get(0);
		// a keeps the TYPE it was given and receives a generated 36-character ID.
		assertEquals(Arrays.asList("a", "ERROR", 36),
				Arrays.asList(a.get("CONTENT"), a.get("TYPE"), a.getString("ID").length()));
		// ORDER CONTENT sorts a, b, c, and SELECT CONTENT leaves only that field, without _id, in
		// each document.
		list = call("T3", "SYSLOG", "listinfo", "ORDER", "CONTENT", "SELECT", "CONTENT");
		assertEquals("[Document{{CONTENT=a}}, Document{{CONTENT=b}}, Document{{CONTENT=c}}]", list.get("DATA").toString());
	}

	@Test
	public void whereBuilderOperatorsAndLists() {
		Map<String, String> fields = new HashMap<>();
		fields.put("A", "COL_A");
		fields.put("B", "COL_B");
		// Field codes match regardless of case ("a" becomes COL_A), operator names in any case
		// become $-operators, and OR and AND lists are translated recursively.
		BasicDBObject where = SqlBuilderMongo.getMongoWhereSqlMap(fields, "{\"a\":1,"
				+ "\"B\":{\"gte\":1,\"LTE\":9,\"GT\":0,\"LT\":10,\"EQ\":5,\"EXISTS\":true,\"REGEX\":\"^x\"},"
				+ "\"or\":[{\"A\":2},{\"AND\":[{\"A\":3},{\"B\":4}]}]}", null);
		assertEquals(BasicDBObject.parse("{COL_A:1, COL_B:{$gte:1, $lte:9, $gt:0, $lt:10, $eq:5, $exists:true,"
				+ " $regex:'^x'}, $or:[{COL_A:2}, {$and:[{COL_A:3}, {COL_B:4}]}]}"), where);
	}
}
