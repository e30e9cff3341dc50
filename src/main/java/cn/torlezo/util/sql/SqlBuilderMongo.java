/*
 * Translates a JSON condition string into a MongoDB filter document, renaming each field through
 * fieldCodeName by its upper-cased key. AND and OR keys hold arrays of sub-conditions; each is
 * translated recursively and collected under $and or $or. A field whose value is an object is
 * handed to getMongoWhereSqlValue, which turns keys such as gte or lt into Mongo operators. Any
 * other value becomes a plain equality. For example, {"name":"a","age":{"gte":18,"lt":30}}, with
 * NAME→n and AGE→a, gives {n:"a", a:{$gte:18,$lt:30}}.
 */
package cn.torlezo.util.sql;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlBuilderMongo {
    private static Log logger = LogFactory.getLog(SqlBuilderMongo.class);

    public static BasicDBObject getMongoWhereSqlMap(Map<String, String> fieldCodeName, String wherejson,
            BasicDBObject basicDBObject) {
        // Recursive calls pass null, so each AND/OR element is built as its own separate document.
        if (basicDBObject == null) {
            basicDBObject = new BasicDBObject();
        }
        JSONObject whereJsons = JSONObject.parseObject(wherejson);
        Set<Map.Entry<String, Object>> whereSets = whereJsons.entrySet();
        for (Iterator<Map.Entry<String, Object>> ite = whereSets.iterator(); ite.hasNext();) {
            Map.Entry<String, Object> whereSet = ite.next();
            // Key matching is case-insensitive: "and", "And" and "AND" all produce $and.
            if ("AND".equals(whereSet.getKey().toUpperCase())) {
                JSONArray andArray = whereJsons.getJSONArray(whereSet.getKey());
                List<BasicDBObject> andList = new ArrayList<>();
                for (int i = 0; i < andArray.size(); i++) {
                    JSONObject andjson = andArray.getJSONObject(i);
                    BasicDBObject andBasic = getMongoWhereSqlMap(fieldCodeName, andjson.toJSONString(), null);
                    andList.add(andBasic);
                }
                // List order follows the JSON array order.
                basicDBObject.append("$and", andList);
            } else if ("OR".equals(whereSet.getKey().toUpperCase())) {
                JSONArray orArray = whereJsons.getJSONArray(whereSet.getKey());
                List<BasicDBObject> orList = new ArrayList<>();
                for (int i = 0; i < orArray.size(); i++) {
                    JSONObject orjson = orArray.getJSONObject(i);
                    BasicDBObject orBasic = getMongoWhereSqlMap(fieldCodeName, orjson.toJSONString(), null);
                    orList.add(orBasic);
                }
                basicDBObject.append("$or", orList);
            } else {
                // An object value is read as an operator set for this field rather than as a
                // literal value.
                if (whereSet.getValue() instanceof JSONObject) {
                    JSONObject jsonObject = whereJsons.getJSONObject(whereSet.getKey());
                    basicDBObject = getMongoWhereSqlValue(fieldCodeName, whereSet.getKey(), jsonObject,
                            basicDBObject);
                } else {
                    // The map must hold the upper-cased key; otherwise map.get returns null and
                    // null is used as the field name.
                    basicDBObject.append(fieldCodeName.get(whereSet.getKey().toUpperCase()),
                            whereSet.getValue());
                }

            }

        }

        return basicDBObject;
    }

    /**
     * Operator keys are collected into search and attached under the field's mapped name. Keys
     * that are not operators are added directly to the outer document.
     */
    private static BasicDBObject getMongoWhereSqlValue(Map<String, String> fieldCodeName, String fieldkey,
            JSONObject jsonObject, BasicDBObject basicDBObject) {
        BasicDBObject search = new BasicDBObject();
        Set<Map.Entry<String, Object>> setJsons = jsonObject.entrySet();
        for (Iterator<Map.Entry<String, Object>> iterator = setJsons.iterator(); iterator.hasNext();) {
            Map.Entry<String, Object> setJson = iterator.next();
            // Operator keys are matched after upper-casing, so "gte" and "GTE" both map to $gte.
            switch (setJson.getKey().toUpperCase()) {
            case "GTE":
                search.append("$gte", setJson.getValue());
                break;
            case "LTE":
                search.append("$lte", setJson.getValue());
                break;
            case "EQ":
                search.append("$eq", setJson.getValue());
                break;
            case "GT":
                search.append("$gt", setJson.getValue());
                break;
            case "LT":
                search.append("$lt", setJson.getValue());
                break;
            case "EXISTS":
                search.append("$exists", setJson.getValue());
                break;
            case "REGEX":
                search.append("$regex", setJson.getValue());
                break;
            default:
                // A non-operator key becomes a top-level equality. For example,
                // {"age":{"gte":1,"name":"x"}} also adds name's column = "x" beside the age range.
                basicDBObject.append(fieldCodeName.get(setJson.getKey().toUpperCase()), setJson.getValue());
            }
        }
        // An object with no recognised operator adds nothing for fieldkey itself.
        if (search.size() != 0) {
            basicDBObject.append(fieldCodeName.get(fieldkey.toUpperCase()), search);
        }
        return basicDBObject;
    }

}
