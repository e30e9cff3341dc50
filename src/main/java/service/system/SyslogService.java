/*
 * Log handlers built on the app bean that doServiceMethod puts on the request. That bean names the
 * Mongo collection (MAINTABLE) and, through SqlBuilder.getColumnNameByApp, the
 * field-code-to-column map used everywhere here. create bulk-inserts rows. count and listinfo turn
 * a WHERE JSON into a Mongo filter through SqlBuilderMongo, and listinfo adds paging, sorting and
 * field selection. changelist uses ApiUtil to collect created, modified or removed records newer
 * than a timestamp, selected by ACTION.
 */
package service.system;

import cn.torlezo.controllor.RequestModel;
import cn.torlezo.controllor.ResponseModel;
import cn.torlezo.dao.MongoDao;
import cn.torlezo.model.DynaBean;
import cn.torlezo.service.ParentService;
import cn.torlezo.util.ApiUtil;
import cn.torlezo.util.BeanUtils;
import cn.torlezo.util.LogUtil;
import cn.torlezo.util.SyConstant;
import cn.torlezo.util.sql.SqlBuilder;
import cn.torlezo.util.sql.SqlBuilderMongo;

import com.alibaba.fastjson.JSONArray;
import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoCollection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bson.Document;

/**
 * 日志
 */
public class SyslogService extends ParentService {
    private final Log logger = LogFactory.getLog(SyslogService.class);
 
    public ResponseModel create(RequestModel rq) throws Exception {

        ResponseModel rp = ResponseModel.getInstance();
        MongoDao mongoDao = rq.getBaseService().getMongoDao();
        JSONArray paramJson = rq.getParamJson();
       

        // An empty parameter array inserts nothing and returns the empty response.
        if (paramJson.size() > 0) {
            /*
             * 获取mongo的collection，相当于关系库的数据表
             * 批量插入数据，数据入参从参数JSON获取
             */
            MongoCollection<Document> mongoCollection = mongoDao.getMongoCollection(rq.getAppBean().getStr("MAINTABLE"));     
            // Keys are field codes looked up in insertBean; values are the column names written
            // into each document.
            Map<String, String> fieldName = SqlBuilder.getColumnNameByApp(rq.getAppBean());
            List<Document> documents = new ArrayList<>();
            //往列表里批量添加元素document
            for(int i=0;i<paramJson.size();i++){
                DynaBean insertBean = new DynaBean();
                insertBean.setValues(BeanUtils.fromJsontoHashMap(paramJson.getJSONObject(i)));
                // 插入默认值，并是否获取ID
                BeanUtils.setDefaultValueByAppFieldSetting(rq.getAppBean(), insertBean, false);
                Document document = new Document();
                // Every mapped column is written, null when missing, so all documents in a batch
                // have the same keys.
                for (Map.Entry<String, String> entity : fieldName.entrySet()) {
                    // A column named ID always receives a fresh UUID, replacing any value supplied
                    // in the JSON.
                    if ("ID".equals(fieldName.get(entity.getKey()))) {
                        document.append("ID", SyConstant.getUUID());
                    } else if (insertBean.get(entity.getKey()) == null) { 
                        document.append(fieldName.get(entity.getKey()).toString(), null);
                    } else {
                        document.append(fieldName.get(entity.getKey()).toString(),
                                insertBean.get(entity.getKey()));
                    }
                    
                }
                documents.add(document);
            }
            // A single batched insert runs after all documents are built.
            mongoDao.addDocumentMany(documents, mongoCollection);
            
        }
        return rp;


    }

    /**
     * 
     * 获取日志的总条数
     */

    public ResponseModel count(RequestModel rq) throws Exception {
        ResponseModel rp = ResponseModel.getInstance();
        MongoDao mongoDao = rq.getBaseService().getMongoDao();
        // WHERE is the JSON condition string; an empty string counts the whole collection.
        String whereSql = rq.getParamBean().getStr("WHERE", "");
        //设置查询条件
        DynaBean queryBean = new DynaBean(rq.getAppBean().getStr("MAINTABLE"));
        if(whereSql.length() != 0) {
            Map<String, String> fieldName = SqlBuilder.getColumnNameByApp(rq.getAppBean());
            BasicDBObject dbObject = SqlBuilderMongo.getMongoWhereSqlMap(fieldName, whereSql, null);
            queryBean.set("WHERE", dbObject);
        }
        long num = mongoDao.getDocumentCount(queryBean);
        // The data is the bare count as a long.
        rp.setData(num);
        return rp;
    }

    /**
     * 分页列表查询
     * 
     */

    public ResponseModel listinfo(RequestModel rq) throws Exception {
        ResponseModel rp = ResponseModel.getInstance();
        MongoDao mongoDao = rq.getBaseService().getMongoDao();
        Map<String, String> fieldName = SqlBuilder.getColumnNameByApp(rq.getAppBean());
        DynaBean queryBean = new DynaBean(rq.getAppBean().getStr("MAINTABLE"));
        //设置条件
        if (rq.getParamBean().getStr("WHERE", "").length() != 0) {
            BasicDBObject dbObject = SqlBuilderMongo.getMongoWhereSqlMap(fieldName,
                    rq.getParamBean().getStr("WHERE"), null);
            queryBean.set("WHERE", dbObject);
        }
        // Counted before paging is set, so TOTALSIZE covers all matches, not just the page.
        rp.getResult().set("TOTALSIZE", mongoDao.getDocumentCount(queryBean));
        //设置分页，未设置则查询全部
        int pageNo = 0;
        int pageSize = 0;
        // Paging applies only when both values are above 0; for example, PAGENUM=2 and PAGESIZE=20
        // set P_COUNT 2 and P_SIZE 20. If either is missing or 0, every matching document is
        // returned.
        if(rq.getParamBean().getLong("PAGENUM", 0l) > 0 && rq.getParamBean().getLong("PAGESIZE", 0l) >0) {
        	pageNo = rq.getParamBean().getInt("PAGENUM");
        	pageSize =rq.getParamBean().getInt("PAGESIZE");
        	queryBean.set("P_COUNT", pageNo);
        	queryBean.set("P_SIZE", pageSize);
        }
        //排序
        if(rq.getParamBean().getStr("ORDER","").length() != 0){
            BasicDBObject orderBy = new BasicDBObject();
            for(String orderfield :rq.getParamBean().getStr("ORDER").split(",")){
                if(fieldName.get(orderfield)!=null){
                    orderBy.append(fieldName.get(orderfield),1);
                }
            }
            queryBean.set("ORDER", orderBy);
        }else if(rq.getAppBean().getStr("SORTBY","").length() !=0){
            BasicDBObject orderBy = new BasicDBObject();
            for(String orderfield :rq.getAppBean().getStr("SORTBY").split(",")){
                if(fieldName.get(orderfield) !=null){
                    orderBy.append(fieldName.get(orderfield),1);
                }
            }
            queryBean.set("ORDER", orderBy);
        }
        //查询字段
        if(rq.getParamBean().getStr("SELECT","").length() != 0){
            // The projection drops _id and keeps only the listed fields that are known in the map.
            BasicDBObject fields = new BasicDBObject("_id",0);
            for(String field :rq.getParamBean().getStr("SELECT").split(",")){
                if(fieldName.get(field) != null){
                    fields.append(fieldName.get(field),1);
                }
            }
            queryBean.set("SELECT", fields);
        }
        
        List<Document> mongoCursor = mongoDao.getDocumentByFilter(queryBean);
        // LISTSIZE is the size of the returned page, which is smaller than TOTALSIZE when paging
        // applies.
        rp.getResult().set("LISTSIZE", mongoCursor.size());
        rp.getResult().set("DATA", mongoCursor);
        return rp;
    }
    
    /**
     * 获取变更数据
     * @param rm
     * @return
     * @throws SQLException
     * @throws Exception
     */
    public ResponseModel changelist(RequestModel rm) throws SQLException, Exception {		
		ResponseModel result = ResponseModel.getInstance();	
		HashMap changeMap = new HashMap();
		// The condition is built as text; TIMESTAMP 12345 gives " and LOGTIME>=12345 and PID = ?
		// ", and a missing TIMESTAMP uses 0.
		String sqlWhere=" and LOGTIME>=" + rm.getParamBean().getLong("TIMESTAMP",0l)
							+ " and PID = ? ";
		String aids = rm.getParamBean().getStr("AIDS", "");
		// Case-sensitive: only the exact values MODIFY, REMOVE and CREATE return a single list
		// early.
		switch(rm.getParamBean().getStr("ACTION", "")) {
			case "MODIFY":
				changeMap.put("MODIFY", ApiUtil.modifyList(rm.getBaseService(), rm.getParamBean(), sqlWhere, aids));
				LogUtil.logAppDetail(rm.getParamBean(), rm, result);
				result.getResult().set("DATA", changeMap);
				return result;
				
			case "REMOVE":
				changeMap.put("REMOVE", ApiUtil.removeList(rm.getBaseService(), rm.getParamBean(), sqlWhere, aids));
				LogUtil.logAppDetail(rm.getParamBean(), rm, result);
				result.getResult().set("DATA", changeMap);
				return result;
				
			case "CREATE":
				changeMap.put("CREATE", ApiUtil.createList(rm.getBaseService(), rm.getParamBean(), sqlWhere, aids));
				LogUtil.logAppDetail(rm.getParamBean(), rm, result);
				result.getResult().set("DATA", changeMap);
				return result;
				
			// An empty ACTION and an unrecognised one both fall through here and are told apart
			// below.
			default:
                break;
		}
		// An empty ACTION collects all three lists into DATA.
		if(rm.getParamBean().getStr("ACTION", "").length() == 0) { //若ACTION为空，则查询三类变更信息
			changeMap.put("MODIFY", ApiUtil.modifyList(rm.getBaseService(), rm.getParamBean(), sqlWhere, aids));
			changeMap.put("REMOVE", ApiUtil.removeList(rm.getBaseService(), rm.getParamBean(), sqlWhere, aids));
			changeMap.put("CREATE", ApiUtil.createList(rm.getBaseService(), rm.getParamBean(), sqlWhere, aids));
		}else { //参数ACTION不合法
			// Any other ACTION sets code 40035 and returns an empty change map as DATA.
			result.getResult().setStr("CODE", "40035");
			result.getResult().setStr("MSG", ApiUtil.getBackName(rm.getBaseService().getBaseDao(), "40035") + 
						",参考:参数ACTION必须为MODIFY,REMOVE,CREATE或为空字符串");
			logger.debug("变更数据异常:参数不合法,请参考:" + result.getResult().toJsonString());
		}
		// Both remaining paths are logged and set DATA, whether the request succeeded or failed.
		LogUtil.logAppDetail(rm.getParamBean(), rm, result);
		result.getResult().set("DATA", changeMap);
		return result;
	}	
}
