/*
 * Wraps one MongoDB database. A query DynaBean names the collection through its table and carries
 * the filter, sort, projection and paging under WHERE, ORDER, SELECT, P_SIZE and P_COUNT. Counting
 * and finding share the where helper, so a bean without WHERE matches every document in both.
 */
package cn.torlezo.dao;

import cn.torlezo.model.DynaBean;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * MongoDB访问;查询对象的表名为collection,可带WHERE、ORDER、SELECT、P_COUNT(页码)、P_SIZE
 */
public class MongoDao {
	private final MongoDatabase database;

	public MongoDao(String host, int port, String database) {
		// The client is created once per MongoDao and stays reachable through the kept database
		// handle for the DAO's lifetime.
		this.database = MongoClients.create("mongodb://" + host + ":" + port).getDatabase(database);
	}

	public MongoCollection<Document> getMongoCollection(String name) {
		return database.getCollection(name);
	}

	public void addDocumentMany(List<Document> documents, MongoCollection<Document> collection) {
		collection.insertMany(documents);
	}

	public long getDocumentCount(DynaBean queryBean) {
		return getMongoCollection(queryBean.getTable()).countDocuments(where(queryBean));
	}

	public List<Document> getDocumentByFilter(DynaBean queryBean) {
		FindIterable<Document> find = getMongoCollection(queryBean.getTable()).find(where(queryBean))
				.sort((Bson) queryBean.get("ORDER")).projection((Bson) queryBean.get("SELECT"));
		// Paging applies only when P_SIZE is set, and P_COUNT is then required and 1-based. For
		// example, P_COUNT 2 with P_SIZE 2 skips 2 documents and returns at most 2.
		if (queryBean.get("P_SIZE") != null) {
			int size = queryBean.getInt("P_SIZE");
			find.skip((queryBean.getInt("P_COUNT") - 1) * size).limit(size);
		}
		return find.into(new ArrayList<Document>());
	}

	private Bson where(DynaBean queryBean) {
		Bson where = (Bson) queryBean.get("WHERE");
		// The empty Document used as the default filter matches everything.
		return where == null ? new Document() : where;
	}
}
