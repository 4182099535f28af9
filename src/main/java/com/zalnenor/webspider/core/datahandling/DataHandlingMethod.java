/*
 * Submits a batch of export maps to an index, either as one IDX text file per batch or as one
 * Elasticsearch _bulk request per batch, choosing the path from indexType on each intoIndex call.
 * isExists is a separate HEAD check against the same base URL. Elasticsearch calls go through the
 * shared OkHttpClient bean. The IDX writer flattens line breaks in single-line fields so a value
 * cannot begin a new directive line, while the Elasticsearch writer turns every map key into a
 * JSON field name.
 */
package com.zalnenor.webspider.core.datahandling;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Index sink. The export maps are IDX documents already (#DREREFERENCE, #DREDBNAME, #DRETITLE,
 * #DREDATE, #DRECONTENT, #DREFIELD NAME). system.intoindex.type 0 writes each batch as an IDX
 * file into system.intoindex.dir; 1 sends it to Elasticsearch at system.intoindex.url.
 */
@Component
public class DataHandlingMethod {
    /**
     * Used in two ways: to pick the custom field keys written as IDX lines, and to strip the
     * prefix from key names for Elasticsearch.
     */
    private static final String FIELD_PREFIX = "#DREFIELD ";
    /**
     * _bulk bodies are newline-delimited JSON, so this content type is sent rather than plain
     * JSON.
     */
    private static final MediaType NDJSON = MediaType.parse("application/x-ndjson; charset=utf-8");

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Only the value 1 selects Elasticsearch; every other value writes IDX files.
     */
    @Value("${system.intoindex.type}")
    private int indexType;

    @Value("${system.intoindex.dir}")
    private String indexDir;

    @Value("${system.intoindex.url}")
    private String indexUrl;

    @Autowired
    private OkHttpClient okHttpClient;

    /**
     * 判断ES索引库是否存在（HEAD /{indexDb} 返回200）
     *
     * @param indexDb 索引库名
     * @return true=存在/false=不存在或请求失败
     */
    public boolean isExists(String indexDb) {
        // A blank name is answered with false without any request.
        if (StringUtils.isBlank(indexDb)) {
            return false;
        }
        try {
            // HttpUrl.get throws for a malformed indexUrl; that is caught below and reported as
            // false. addPathSegment percent-encodes the name.
            HttpUrl url = HttpUrl.get(indexUrl).newBuilder().addPathSegment(indexDb).build();
            try (Response response = okHttpClient.newCall(new Request.Builder().url(url).head().build()).execute()) {
                // Only 200 counts; a 404 or any other status means not found.
                return response.code() == 200;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 提交一批导出结果到索引
     *
     * @param exportResultList 导出结果，每条为一个IDX文档
     * @return true=提交成功
     */
    public boolean intoIndex(List<Map<String, String>> exportResultList) throws IOException {
        if (indexType == 1) {
            return intoElasticsearch(exportResultList);
        }
        return intoIdxFile(exportResultList);
    }

    /**
     * 每批写一个IDX文件（UTF-8）
     */
    private boolean intoIdxFile(List<Map<String, String>> exportResultList) throws IOException {
        StringBuilder idx = new StringBuilder();
        for (Map<String, String> exportMap : exportResultList) {
            // Written even when the map has no reference, as an empty value, so every document
            // starts with this line.
            idx.append("#DREREFERENCE ").append(line(exportMap.get("#DREREFERENCE"))).append('\n');
            // Custom fields appear in the map's own iteration order, each as #DREFIELD
            // NAME="value".
            exportMap.forEach((key, value) -> {
                if (key.startsWith(FIELD_PREFIX)) {
                    idx.append(key).append("=\"").append(line(value)).append("\"\n");
                }
            });
            // Title is written as a directive line followed by the value on its own line; date and
            // database name go on the directive line itself.
            if (exportMap.containsKey("#DRETITLE")) {
                idx.append("#DRETITLE\n").append(line(exportMap.get("#DRETITLE"))).append('\n');
            }
            if (exportMap.containsKey("#DREDATE")) {
                idx.append("#DREDATE ").append(line(exportMap.get("#DREDATE"))).append('\n');
            }
            if (exportMap.containsKey("#DREDBNAME")) {
                idx.append("#DREDBNAME ").append(line(exportMap.get("#DREDBNAME"))).append('\n');
            }
            // Content skips line() on purpose: it may span many lines, since it runs until the
            // #DREENDDOC marker.
            idx.append("#DRECONTENT\n").append(StringUtils.defaultString(exportMap.get("#DRECONTENT"))).append('\n');
            idx.append("#DREENDDOC\n");
        }
        // A millisecond timestamp plus a UUID keeps names distinct across batches written in the
        // same millisecond. An empty batch still produces an empty file and returns true.
        String fileName = DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS") + "_"
                + UUID.randomUUID().toString().replace("-", "") + ".idx";
        File file = new File(indexDir, fileName);
        // Commons IO creates missing parent directories of indexDir before writing.
        FileUtils.writeStringToFile(file, idx.toString(), StandardCharsets.UTF_8);
        logger.info("写入IDX文件：" + file.getPath() + "，文档数：" + exportResultList.size());
        return true;
    }

    /**
     * 一批一个 _bulk 请求：索引=#DREDBNAME，_id=#DREREFERENCE，字段名去掉 "#DREFIELD " 或 "#" 前缀
     */
    private boolean intoElasticsearch(List<Map<String, String>> exportResultList) throws IOException {
        StringBuilder bulk = new StringBuilder();
        for (Map<String, String> exportMap : exportResultList) {
            // Action line of the pair: the index comes from #DREDBNAME and the document id from
            // #DREREFERENCE, so resubmitting a reference overwrites the same document.
            JSONObject meta = new JSONObject();
            meta.put("_index", exportMap.get("#DREDBNAME"));
            meta.put("_id", exportMap.get("#DREREFERENCE"));
            JSONObject action = new JSONObject();
            action.put("index", meta);
            // The ordered constructor keeps fields in the map's iteration order in the JSON
            // output.
            JSONObject doc = new JSONObject(true);
            exportMap.forEach((key, value) -> {
                // For example, #DREFIELD AUTHOR becomes AUTHOR and #DRETITLE becomes DRETITLE.
                String name = key.startsWith(FIELD_PREFIX) ? key.substring(FIELD_PREFIX.length()) : StringUtils.removeStart(key, "#");
                doc.put(name, StringUtils.defaultString(value));
            });
            // Every line, including the last, ends with a newline, as the _bulk format requires.
            bulk.append(action.toJSONString()).append('\n').append(doc.toJSONString()).append('\n');
        }
        HttpUrl url = HttpUrl.get(indexUrl).newBuilder().addPathSegment("_bulk").build();
        Request request = new Request.Builder().url(url).post(RequestBody.create(NDJSON, bulk.toString())).build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // A 2xx status is not enough: _bulk reports per-document failures through a true
            // errors flag in an otherwise successful response.
            if (response.isSuccessful() && !JSON.parseObject(body).getBooleanValue("errors")) {
                logger.info("ES批量写入成功，文档数：" + exportResultList.size());
                return true;
            }
            logger.error("ES批量写入失败：" + response.code() + " " + body);
            return false;
        }
    }

    /**
     * IDX一行一个值，值里的换行换成空格
     */
    private static String line(String value) {
        // Any run of CR and LF becomes one space, so a\r\nb\nc becomes a b c; null becomes the
        // empty string.
        return StringUtils.defaultString(value).replaceAll("[\\r\\n]+", " ");
    }
}
