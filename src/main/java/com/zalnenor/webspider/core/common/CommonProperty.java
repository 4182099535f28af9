/*
 * Holds process-wide settings and shared state for the spider as static members, so callers read
 * them without an instance. Five limits and the snapshot settings start with coded defaults and
 * are overwritten by Spring-injected setters once this component is created, so any read before
 * that sees the defaults. The atomic counters and the two concurrent register maps are shared
 * state for the scheduling code, and a static initializer fills the domain-to-site-name map from a
 * JSON file when the class loads.
 */
package com.zalnenor.webspider.core.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @Description: 全局属性
 */
@Component
public class CommonProperty {
    private static Logger logger = LoggerFactory.getLogger(CommonProperty.class);

    //common-master用---------
    //普通任务最大任务数
    public static int maxCommonTaskNum = 10;
    /**
     * Spring calls this instance setter with the configured value and it writes the static field,
     * so the coded default of 10 holds only until the bean is created; the setters below work the
     * same way.
     */
    @Value("${system.task.commonTask.maxTaskNum}")
    public void setMaxCommonTaskNum(int maxCommonTaskNum) {
        CommonProperty.maxCommonTaskNum = maxCommonTaskNum;
    }
    //普通任务初始化最大任务数
    public static int maxCommonInitTaskNum = 5;
    @Value("${system.task.commonTask.maxInitTaskNum}")
    public void setMaxCommonInitTaskNum(int maxCommonInitTaskNum) {
        CommonProperty.maxCommonInitTaskNum = maxCommonInitTaskNum;
    }
    //元数据任务最大任务数
    public static int maxSourceTaskNum = 5;
    @Value("${system.task.sourceTask.maxTaskNum}")
    public void setMaxSourceTaskNum(int maxSourceTaskNum) {
        CommonProperty.maxSourceTaskNum = maxSourceTaskNum;
    }
    //快照开关
    public static int snapshotEnable = 0;
    @Value("${system.task.snapshot.enable}")
    public void setSnapshotEnable(int snapshotEnable) {
        CommonProperty.snapshotEnable = snapshotEnable;
    }
    //快照保存地址
    public static String snapshotDir = "snapshot/";
    @Value("${system.task.snapshot.dir}")
    public void setSnapshotDir(String snapshotDir) {
        CommonProperty.snapshotDir = snapshotDir;
    }

    //超过最大时间没有反馈则认为 任务执行异常（10分钟）
    public static final Long TASK_UPADTE_MAX_WAIT_TIME = 10*60*1000L;
    //普通任务最大线程数
    public static final int MAX_COMMON_THREAD_NUM = 3;
    //元数据任务最大线程数
    public static final int MAX_SOURCE_THREAD_NUM = 1;
    //渲染超时（30s）
    public static final long RENDER_TIMEOUT = 30*1000L;
    //任务执行中，达到 UPDATE_TASK_INTERVAL_URL_NUM 个URL，更新一次任务状态 到MasterServer
    public static final int UPDATE_TASK_INTERVAL_URL_NUM = 10;
    //单次分析取URL数量
    public static final int BATCH_INDEX_NUM = 50;
    //最大使用代理次数
    public static final int MAX_USE_PROXY_NUM = 2;

    //分析内容时超时时间（分钟）
    public static final long ANALYZE_TIME_OUT = 2;
    //分析超时次数
    public static final int ANALYZE_TIME_OUT_MAX_NUM = 5;

    //保存的URL 最大数量（超过则认为任务保存异常）
    public static final int MAX_URL_NUM = 1000000;

    //布隆过滤器 误判率
    public static final double BLF_FALSE_POSITIVE_PROBABILTY = 0.001;
    //布隆过滤器 预期数量
    public static final int BLF_EXPECTED_CAPACITY = 2000000;

    //错误状态码
    public static final int [] STATUS_ARRAY={9};
    //页面状态码
    public static final int [] HTTPCODE_ARRAY={200, 301,302,307};

    //当前执行普通任务数
    public static final AtomicInteger CURRENT_COMMON_TASK_NUM = new AtomicInteger(0);
    //当期执行普通初始化任务数
    public static final AtomicInteger CURRENT_COMMON_INIT_TASK_NUM = new AtomicInteger(0);
    //当前执行元数据任务数
    public static final AtomicInteger CURRENT_SOURCE_TASK_NUM = new AtomicInteger(0);

    //范播任务
    public static final Map<String,JSONObject> COMMON_TASK_REGISTER_MAP = new ConcurrentHashMap<>();
    //元数据任务
    public static final Map<String,JSONObject> SOURCE_TASK_REGISTER_MAP = new ConcurrentHashMap<>();

    //域名对应站点名称的map
    public static final Map<String,String> DOMAIN_SITE_NAME_MAP = new HashMap<>();

    //任务最大重试次数
    public static final int MAX_RETRY_TIME = 2;

    //根据domain.json文件初始化
    static {
        // Runs once at class load: reads config/domain.json relative to the working directory,
        // expecting an outer object of groups whose values are objects mapping a domain to its
        // site name. Any failure, such as a missing file or malformed JSON, is logged and leaves
        // the map empty or partly filled instead of stopping class loading.
        try{
            String domainJsonStr = FileUtils.readFileToString(new File("config/domain.json"),"UTF-8");
            if(!StringUtils.isEmpty(domainJsonStr)){
                JSONObject jsonObject = JSONObject.parseObject(domainJsonStr);
                if(jsonObject!=null){
                    jsonObject.keySet().forEach(groupKey -> {
                        // If an outer value is not a JSON object, group is null and the NPE is
                        // caught below, so every entry after it is skipped.
                        JSONObject group = jsonObject.getJSONObject(groupKey.toString());
                        group.keySet().forEach(domain -> {
                            // getString yields text for any value type; when the value is an array
                            // that text is discarded just below.
                            String value = group.getString(domain.toString());
                            Object rawValue = group.get(domain.toString());
                            // A domain whose value is an array gets the domain itself as its site
                            // name, e.g. an entry a.com with an array value maps a.com to a.com.
                            if(rawValue instanceof JSONArray){
                                value = domain.toString();
                                logger.info("domainJson问题数据，"+domain.toString()+"--->"+group.getString(domain.toString()));
                            }
                            // The map is a plain HashMap written only during class initialization;
                            // a domain appearing in two groups keeps the value from whichever
                            // group is iterated last.
                            DOMAIN_SITE_NAME_MAP.put(domain.toString(), value);
                        });
                    });
                    logger.info("domainSiteNameMap size:"+DOMAIN_SITE_NAME_MAP.size());
                }
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
    }

}
