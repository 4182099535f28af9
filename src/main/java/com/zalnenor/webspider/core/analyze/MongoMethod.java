/*
 * Stores and reads crawl records for URLs in the MongoDB collection URLS, keyed per task by the
 * md5url field. insertOrUpdateUrlInfo counts matching documents to decide between a full insert
 * and an update. The update increments crawlnum and overwrites the crawl result fields, leaving
 * the identity fields and intime as they were first written. queryUrls reads a task's URLs back,
 * filtered by status and HTTP code, and deleteByTaskID clears a task. Failures in query and upsert
 * are logged and not rethrown.
 */
package com.zalnenor.webspider.core.analyze;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.zalnenor.webspider.entity.UrlInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.BasicUpdate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class MongoMethod {
    /**
     * Every operation in this class targets this single collection.
     */
    private static final String COLLECTION_NAME = "URLS";

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * 查询URL任务相关URL信息
     *
     * @param taskId        任务id
     * @param statusArray   URL状态值
     * @param httpCodeArray httpCode值
     * @param taskType      任务类型，为1时查询md5字段
     * @return
     */
    public Map<String, String> queryUrls(String taskId, int[] statusArray, int[] httpCodeArray, int taskType) {
        // Maps each URL to its md5url when taskType is 1, otherwise to an empty string; a URL
        // stored twice keeps the value of the last document read.
        Map<String, String> urlMap = new HashMap<>();
        try {
            BasicDBObject filter = new BasicDBObject();
            filter.put("taskid", taskId);

            // A null or empty array adds no condition on that field; e.g. statusArray {1, 9}
            // becomes status $in [1, 9].
            if (statusArray != null && statusArray.length > 0) {
                filter.put("status", new Document("$in", Arrays.stream(statusArray).boxed().collect(Collectors.toList())));
            }
            if (httpCodeArray != null && httpCodeArray.length > 0) {
                filter.put("httpcode", new Document("$in", Arrays.stream(httpCodeArray).boxed().collect(Collectors.toList())));
            }
            // Only url is projected and _id is excluded, so other UrlInfo fields stay unset unless
            // md5url is added below.
            BasicDBObject projection = new BasicDBObject("url", 1).append("_id", 0);
            //任务类型为1则返回md5字段
            if (taskType == 1) {
                projection.append("md5url", 1);
            }
            Query query = new BasicQuery(filter, projection);
            List<UrlInfo> urlInfoList = mongoTemplate.find(query, UrlInfo.class, COLLECTION_NAME);
            logger.info("query object string --->" + query.getQueryObject().toString());
            if (urlInfoList != null && urlInfoList.size() > 0) {
                urlInfoList.forEach(urlInfo -> {
                    urlMap.put(urlInfo.getUrl(), taskType == 1 ? urlInfo.getMd5url() : "");
                });
            }
        } catch (Exception e) {
            // On error the map is returned as built so far, which is usually empty.
            logger.error(e.getMessage(), e);
        }
        return urlMap;
    }

    /**
     * 插入或者更新urlInfo
     *
     * @param urlInfo
     */
    public void insertOrUpdateUrlInfo(UrlInfo urlInfo) {
        if (urlInfo != null) {
            try {
                //查询数据库中是否包含url的md5值
                BasicDBObject filter = new BasicDBObject();
                filter.put("taskid", urlInfo.getTaskId());
                filter.put("md5url", urlInfo.getMd5url());
                Query query = new BasicQuery(filter);
                long count = mongoTemplate.count(query, COLLECTION_NAME);
                // The count and the write are separate calls, so the insert-or-update choice is
                // not atomic across concurrent callers.
                if (count > 0) {//更新
                    DBObject updateDoc = this.createUpdateDocument(urlInfo);
                    if (updateDoc != null) {
                        // updateMulti applies the change to every document with this taskid and
                        // md5url; crawlnum is raised by 1 through $inc and kept out of the $set
                        // document, because one update cannot both $inc and $set the same field.
                        mongoTemplate.updateMulti(query,
                                new BasicUpdate(new BasicDBObject("$inc", new BasicDBObject("crawlnum", 1))
                                        .append("$set", updateDoc)),
                                COLLECTION_NAME);
                    }
                } else {//插入
                    // A first sighting gets the full document with crawlnum 1.
                    DBObject document = this.parserUrlInfo2Document(urlInfo);
                    if (document != null) {
                        mongoTemplate.insert(document, COLLECTION_NAME);
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        } else {
            logger.error("urlInfo is null!");
        }
    }

    /**
     * URLInfo对象转成Document
     *
     * @param urlInfo
     * @return
     */
    private DBObject parserUrlInfo2Document(UrlInfo urlInfo) {
        DBObject document = null;
        if (urlInfo != null) {
            document = new BasicDBObject();
            document.put("originalurl", urlInfo.getOriginalUrl());
            document.put("url", urlInfo.getUrl());
            document.put("md5url", urlInfo.getMd5url());
            document.put("taskid", urlInfo.getTaskId());
            document.put("sitecode", urlInfo.getSitecode());
            document.put("render", urlInfo.getRender());
            // intime is written only here, on insert, and is never changed by later updates.
            document.put("intime", System.currentTimeMillis());
            document.put("type", urlInfo.getType());
            document.put("lastcrawltime", System.currentTimeMillis());
            document.put("crawlnum", 1);
            // Both insert and update set status 9.
            document.put("status", 9);
            document.put("httpcode", urlInfo.getHttpcode());
            document.put("responsetime", urlInfo.getResponseTime());
            document.put("downloadtime", urlInfo.getDownloadTime());
            document.put("totaltime", urlInfo.getTotalTime());
            document.put("size", urlInfo.getSize());
            document.put("linktitle", urlInfo.getLinkTitle());
            document.put("title", urlInfo.getTitle());
            document.put("updatetime", urlInfo.getUpdateTime());
            document.put("snapshot", urlInfo.getSnapshot());
            document.put("filetype", urlInfo.getFileType());
            document.put("fetchurlnum", urlInfo.getFetchUrlNum());
            document.put("fetchurlindoornum", urlInfo.getFetchUrlIndoorNum());
            document.put("fetchurloutdoornum", urlInfo.getFetchUrlOutdoorNum());
            document.put("depth", urlInfo.getDepth());
            document.put("purl", urlInfo.getpUrl());
            document.put("isdeal", urlInfo.getIsDeal());
        }
        return document;
    }

    /**
     * 创建需要更新的文档内容
     *
     * @param urlInfo
     * @return
     */
    private DBObject createUpdateDocument(UrlInfo urlInfo) {
        // Holds only the fields refreshed on each recrawl; originalurl, url, md5url, taskid,
        // sitecode, intime, crawlnum and isdeal are left out, so they keep their inserted values.
        DBObject document = null;
        if (urlInfo != null) {
            document = new BasicDBObject();
            document.put("render", urlInfo.getRender());
            document.put("type", urlInfo.getType());
            document.put("lastcrawltime", System.currentTimeMillis());
            document.put("status", 9);
            document.put("httpcode", urlInfo.getHttpcode());
            document.put("responsetime", urlInfo.getResponseTime());
            document.put("downloadtime", urlInfo.getDownloadTime());
            document.put("totaltime", urlInfo.getTotalTime());
            document.put("size", urlInfo.getSize());
            document.put("linktitle", urlInfo.getLinkTitle());
            document.put("title", urlInfo.getTitle());
            document.put("updatetime", urlInfo.getUpdateTime());
            document.put("snapshot", urlInfo.getSnapshot());
            document.put("filetype", urlInfo.getFileType());
            document.put("fetchurlnum", urlInfo.getFetchUrlNum());
            document.put("fetchurlindoornum", urlInfo.getFetchUrlIndoorNum());
            document.put("fetchurloutdoornum", urlInfo.getFetchUrlOutdoorNum());
            document.put("depth", urlInfo.getDepth());
            document.put("purl", urlInfo.getpUrl());
        }
        return document;
    }

    /**
     * 根据taskID删除文档
     *
     * @param taskId
     */
    public void deleteByTaskID(String taskId) {
        // Removes every document of the task, and the number removed is logged from the write
        // result.
        Query query = new Query(Criteria.where("taskid").is(taskId));
        int deleteNum = mongoTemplate.remove(query, COLLECTION_NAME).getN();
        logger.info(new StringBuilder().append("delete taskId:").append(taskId)
                .append(" | collectionName:").append(COLLECTION_NAME)
                .append(" | num:").append(deleteNum).toString());
    }
}
