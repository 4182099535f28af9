/*
 * Runs web crawl tasks. acceptTask starts one thread per task, and that thread runs startNewTask
 * with its own two-level URL queue. startNewTask seeds the queue with the start page and submits
 * an analyzeUrl worker for each queued URL to a cached thread pool through a completion service.
 * It then handles the finished results one at a time: it updates the counters in the shared
 * COMMON_TASK_REGISTER_MAP entry, queues links not yet seen by a Bloom filter, and collects export
 * maps from urlInfo2ExportMap for batch indexing. Workers fetch each page through the plain or the
 * rendering agent, parse it by regex, XPath or the commonMethod extractor, and save it to MongoDB
 * unless the crawl type is 2. The CommonProperty task counters go up when a task starts and down
 * when it ends.
 */
package com.zalnenor.webspider.core.analyze;

import com.alibaba.fastjson.JSONObject;
import com.skjegstad.utils.BloomFilter;
import com.zalnenor.webspider.core.agent.AgentMethod;
import com.zalnenor.webspider.core.common.CommonProperty;
import com.zalnenor.webspider.core.datahandling.DataHandlingMethod;
import com.zalnenor.webspider.core.renderagent.RenderAgentMethod;
import com.zalnenor.webspider.core.tools.CommonMethod;
import com.zalnenor.webspider.core.tools.HtmlCleaner;
import com.zalnenor.webspider.core.tools.PlusMethod;
import com.zalnenor.webspider.core.tools.TemplateParser;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;
import com.zalnenor.webspider.entity.ExportInfo;
import com.zalnenor.webspider.entity.RegexpConf;
import com.zalnenor.webspider.entity.SpiderCommonTaskInfo;
import com.zalnenor.webspider.entity.Task;
import com.zalnenor.webspider.entity.ToolsInfo;
import com.zalnenor.webspider.entity.UrlInfo;
import com.zalnenor.webspider.entity.UrlQueueManager;
import com.zalnenor.webspider.entity.XpathConf;
import com.zalnenor.webspider.util.AnalyzeUtils;
import com.zalnenor.webspider.util.CommonUtils;
import com.zalnenor.webspider.util.DomainUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 统一的任务分析方法类
 *
 */
@Component
public class CommonTaskAnalyzeMethod {
    /**
     * Logger for the runtime class. Both the coordinator thread and every worker thread use it.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Fetches pages without rendering. analyzeUrl uses it whenever the task's render setting does
     * not select rendering for the page.
     */
    @Autowired
    private AgentMethod agentMethod;

    /**
     * Fetches pages through the rendering agent, with CommonProperty.RENDER_TIMEOUT passed as the
     * limit. It is used only when analyzeUrl sets render to true.
     */
    @Autowired
    private RenderAgentMethod  renderAgentMethod;

    /**
     * Only passed to AnalyzeUtils.submitIndex, for tasks of type 0, both when the export batch is
     * full and when a successful task ends.
     */
    @Autowired
    private DataHandlingMethod dataHandlingMethod;

    /**
     * Default extractor for page content. A task with a plugins path replaces it, for that task
     * only, with a plugin instance held in a local variable, so this field is never reassigned.
     */
    @Autowired
    private CommonMethod commonMethod;

    /**
     * Used only when snapshots are enabled, to standardize HTML before it is written to disk. JSON
     * responses are written without cleaning.
     */
    @Autowired
    private HtmlCleaner htmlCleaner;

    /**
     * Default template parser. It follows the same plugin substitution as commonMethod, through a
     * local variable in startNewTask that is passed to each worker.
     */
    @Autowired
    private TemplateParser templateParser;

    /**
     * Read once per incremental task to load history URLs into the duplicate filter. Written by
     * each worker's finally block to store every fetched UrlInfo.
     */
    @Autowired
    private MongoMethod mongoMethod;

    public CommonTaskAnalyzeMethod() {

    }

    /**
     * 接收新任务，拉起线程分析
     */
    public boolean acceptTask(Task task) {
        // Returns false only for a null task or null task info. A true result means the crawl
        // thread was started, not that the crawl will succeed.
        if (task == null || task.getSpiderCommonTaskInfo() == null) {
            logger.error("新任务为null");
            return false;
        }
        SpiderCommonTaskInfo stInfo = task.getSpiderCommonTaskInfo();
        logger.info("New Task:" + "initStatus = " + stInfo.getInitStatus() + "   taskId = " + stInfo.getId() + "   url = " + stInfo.getMainUrl());
        // Each task gets a new plain Thread and its own UrlQueueManager, so queues and dedup state
        // are never shared between tasks. Nothing here limits how many tasks run at once; the
        // CommonProperty counters only record the number.
        new Thread(() -> {
            startNewTask(task, new UrlQueueManager());
        }).start();
        return true;
    }

    /**
     * Runs one whole crawl on the calling thread and returns only when the queues are empty, the
     * task is removed from the registry, a worker runs out of memory, or an exception escapes.
     * Results are handled strictly one at a time on this thread, so the counters, the queues, the
     * Bloom filter and the export batch are touched by no other thread.
     */
    private void startNewTask(Task task, UrlQueueManager urlQueue) {
        final SpiderCommonTaskInfo taskInfo = task.getSpiderCommonTaskInfo();
        //当前任务数+1
        CommonProperty.CURRENT_COMMON_TASK_NUM.getAndIncrement();
        // Only initStatus 0 raises the init counter. The decrements in the finally block and in
        // the registration-failure branch test the same condition, so each increment has exactly
        // one matching decrement.
        if (taskInfo.getInitStatus() == 0) {
            //如果是初始化任务，当前初始化任务数+1
            CommonProperty.CURRENT_COMMON_INIT_TASK_NUM.getAndIncrement();
        }
        logger.info("task start," + "currentCommonTaskNum=" + CommonProperty.CURRENT_COMMON_TASK_NUM + "，currentCommonInitTaskNum=" + CommonProperty.CURRENT_COMMON_INIT_TASK_NUM);

        //待采集页面总量
        int totalUrlNum = 1;
        //已采集页面总量
        int doneUrlNum = 0;
        //已索引数据总量
        int indexDataNum = 0;
        //首页响应编码状态
        int mainHtmlCode = 0;
        //抽取的URL总量
        int urlCountNum = 0;
        //采集的普通URL总量
        int urlNum = 0;
        //采集出错的URL总量
        int errUrlNum = 0;
        //采集正常但内容为空的URL总量
        int noContentHtmlNum = 0;
        //采集正常但抽取的URL数量少于10的页面总量
        int warnUrlHtmlNum = 0;
        //taskLogs
        Map<String, Integer> spiderTaskLogMap = new HashMap<>();
        // Map.put stores the current int values, not live links to the local variables. The same
        // six keys are therefore written again before each registerOrUpdateTask call, or the
        // registry would keep showing zeros.
        spiderTaskLogMap.put("mainHtmlCode", mainHtmlCode);
        spiderTaskLogMap.put("urlCountNum", urlCountNum);
        spiderTaskLogMap.put("urlNum", urlNum);
        spiderTaskLogMap.put("errUrlNum", errUrlNum);
        spiderTaskLogMap.put("noContentHtmlNum", noContentHtmlNum);
        spiderTaskLogMap.put("warnUrlHtmlNum", warnUrlHtmlNum);

        //RegexpConf
        List<RegexpConf> regexpConfTotalList = taskInfo.getRegexpConfList();
        // The link and content lists stay null unless crawlType is 1 and the matching conf list is
        // non-empty. Splitting happens once here; the per-URL clones later only attach one half or
        // the other.
        List<RegexpConf> regexpConfLinkList = null;
        List<RegexpConf> regexpConfContentList = null;
        //XpathConf
        List<XpathConf> xpathConfTotalList = taskInfo.getXpathConfList();
        List<XpathConf> xpathConfLinkList = null;
        List<XpathConf> xpathConfContentList = null;
        // For crawlType 1, method 1 splits the regex confs and method 2 splits the XPath confs.
        // Type 0 confs go to the link list (key 0) and all other types to the content list (key
        // 1), following getRegexpConfSubList and getXpathConfSubList.
        if (taskInfo.getCrawlType() == 1) {
            if (taskInfo.getMethod() == 1) {
                Map<Integer, List<RegexpConf>> map = getRegexpConfSubList(regexpConfTotalList);
                if (map != null && map.size() > 0) {
                    regexpConfLinkList = map.get(0);
                    regexpConfContentList = map.get(1);
                }
            } else if (taskInfo.getMethod() == 2) {
                Map<Integer, List<XpathConf>> map = getXpathConfSubList(xpathConfTotalList);
                if (map != null && map.size() > 0) {
                    xpathConfLinkList = map.get(0);
                    xpathConfContentList = map.get(1);
                }
            }
        }

        //当前任务URL
        String url = taskInfo.getMainUrl();

        //当前采集任务task的json
        JSONObject taskRegisterJO = (JSONObject) JSONObject.toJSON(task);
        //任务注册、更新
        boolean isRegistered = AnalyzeUtils.registerOrUpdateTask(taskInfo.getId().trim(), CommonProperty.COMMON_TASK_REGISTER_MAP, taskRegisterJO, Task.TASK_STATU.RUNNING, System.currentTimeMillis(), totalUrlNum, doneUrlNum, spiderTaskLogMap);
        // If registration fails, no crawl work is done. The else branch at the bottom lowers the
        // counters that were raised at the start and logs the task id.
        if(isRegistered){
            //任务去重器
            BloomFilter<String> blf = new BloomFilter<>(CommonProperty.BLF_FALSE_POSITIVE_PROBABILTY, CommonProperty.BLF_EXPECTED_CAPACITY);
            //是否是第一次采集（全量/增量）
            boolean isInitTask = true;
            // Only initStatus 1 turns off isInitTask. Any other value, including ones that did not
            // raise the init counter, is treated as a first crawl here: the history is not loaded,
            // and the page list is not cut to scanDepth.
            if (taskInfo.getInitStatus() == 1) {
                isInitTask = false;
            }
            if (!isInitTask) {
                // History is loaded into the filter only for incremental tasks whose isDupliction
                // flag is on. Otherwise the filter starts empty and only suppresses URLs found
                // again during this same run.
                if (taskInfo.isDupliction()) {
                    long start = System.currentTimeMillis();
                    //从MongoDB中获取历史数据MD5URL--->URL的键值对信息，然后加入到内存去重器，方便数据增量采集
                    Map<String, String> blfMap = mongoMethod.queryUrls(taskInfo.getId(), CommonProperty.STATUS_ARRAY, CommonProperty.HTTPCODE_ARRAY, 0);
                    long end = System.currentTimeMillis();
                    logger.info("获取排重器--->url数量:" + blfMap.size() + "--->耗时:" + (end - start) + "ms--->taskUrl:" + url);
                    if (blfMap != null && blfMap.size() > 0) {
                        blfMap.keySet().forEach(key -> {
                            // The map keys are URLs. Each is trimmed and hashed exactly as new
                            // links are in the main loop, so links seen in history are skipped.
                            // The map is cleared right after, because only the hashes are kept.
                            blf.add(CommonUtils.md5Hex32(key.trim()));
                        });
                        blfMap.clear();
                    }
                } else {
                    logger.info("任务排重器状态关闭：taskId=" + taskInfo.getId() + "--->url=" + url);
                }
            } else {
                logger.info("初始化任务不需要排重器：taskId=" + taskInfo.getId() + "--->url=" + url);
            }

            //UseProxy
            if (taskInfo.isUseProxy()) {
                taskInfo.getHeaderMap().put("useProxy", "true");
                taskInfo.getHeaderMap().put("proxyHost", taskInfo.getProxyHost());
                taskInfo.getHeaderMap().put("proxyPort", String.valueOf(taskInfo.getProxyPort()));
            }
            try {
                //任务是否正常完成
                boolean isSuccess = true;
                //超时次数
                int timeOutNum = 0;
                //线程返回结果超时阈值
                int timeOutLimit = CommonProperty.ANALYZE_TIME_OUT_MAX_NUM;
                //导出结果集
                List<Map<String, String>> exportResultList = new ArrayList<>();
                //线程池
                ExecutorService executorService = Executors.newCachedThreadPool();
                //完成服务
                CompletionService<UrlInfo> completionService = new ExecutorCompletionService<>(executorService);

                //首页信息
                UrlInfo urlInfo = new UrlInfo();
                // The start page is depth 0 with an empty parent URL and blank titles. Depth 0 is
                // what later lets it be rendered under render mode 1, parsed with link confs under
                // crawlType 1, and snapshotted with a timestamped file name.
                urlInfo.setOriginalUrl(url);
                urlInfo.setUrl(url);
                urlInfo.setMd5url(CommonUtils.md5Hex32(url));
                urlInfo.setLinkTitle("");
                urlInfo.setTitle("");
                urlInfo.setTaskId(taskInfo.getId());
                urlInfo.setSitecode(taskInfo.getPreinstallMap().get("SITECODE"));
                urlInfo.setDepth(0);
                urlInfo.setpUrl("");
                urlInfo.setRender(taskInfo.getRender());

                //增加首页URL
                urlQueue.addToFirstUrlQueue(urlInfo);
                // The start URL is added to the filter, trimmed, before any links are handled, so
                // a child page that links back to the start page does not queue it again.
                blf.add(CommonUtils.md5Hex32(url.trim()));
                SpiderCommonTaskInfo tempTaskInfo = null;
                // One clone is made before the loop and shared by every worker submitted for crawl
                // types other than 1. crawlType 1 workers get their own clone per URL instead, and
                // the start page is submitted with taskInfo itself.
                tempTaskInfo = (SpiderCommonTaskInfo) BeanUtils.cloneBean(taskInfo);
                if (taskInfo.getCrawlType() == 1) {
                    tempTaskInfo.setRegexpConfList(regexpConfLinkList);
                    tempTaskInfo.setXpathConfList(xpathConfLinkList);
                }
                //CommonMethod、TemplateParser
                CommonMethod commonMethod = this.commonMethod;
                TemplateParser templateParser = this.templateParser;
                PlusMethod plusMethod = null;
                boolean pluginsStatus = true;
                // With a plugins path, all three plugin objects must load. If any is null the task
                // is registered as ERROR with total 0 and no page is fetched; the counters are
                // still lowered in the finally block.
                if (!StringUtils.isEmpty(taskInfo.getPluginsPath())) {
                    //使用插件的任务，通过接口获取资源
                    commonMethod = AnalyzeUtils.getPluginsCommonMethod(taskInfo.getPluginsPath());
                    templateParser = AnalyzeUtils.getPluginsTemplateParser(taskInfo.getPluginsPath());
                    plusMethod = AnalyzeUtils.getPluginsPlusMethod(taskInfo.getPluginsPath());
                    if (commonMethod == null || templateParser == null || plusMethod == null) {
                        pluginsStatus = false;
                    }
                }
                if(pluginsStatus){

                    //获取首页数据并进行分析
                    completionService.submit(analyzeUrl(urlInfo, taskInfo, commonMethod, templateParser));
                    //循环直到task内的所有url采集完成
                    while (urlQueue.getFirstUrlQueueSize() > 0 || urlQueue.getSecondUrlQueueSize() > 0) {
                        // doneUrlNum changes only when a result is counted. With an interval of
                        // 50, the check runs at 0, 50, 100 and so on, and again on every pass
                        // while doneUrlNum rests on such a value, for example while polls keep
                        // timing out.
                        if (doneUrlNum % CommonProperty.UPDATE_TASK_INTERVAL_URL_NUM == 0) {
                            //判断任务json是否存在，不存在则说明这条task被删除了
                            if (!AnalyzeUtils.isTaskJsonExist(taskInfo.getId().trim(), CommonProperty.COMMON_TASK_REGISTER_MAP, taskRegisterJO)) {
                                isSuccess = false;
                                break;
                            }
                            //实时更新任务
                            spiderTaskLogMap.put("mainHtmlCode", mainHtmlCode);
                            spiderTaskLogMap.put("urlCountNum", urlCountNum);
                            spiderTaskLogMap.put("urlNum", urlNum);
                            spiderTaskLogMap.put("errUrlNum", errUrlNum);
                            spiderTaskLogMap.put("noContentHtmlNum", noContentHtmlNum);
                            spiderTaskLogMap.put("warnUrlHtmlNum", warnUrlHtmlNum);
                            AnalyzeUtils.registerOrUpdateTask(taskInfo.getId().trim(), CommonProperty.COMMON_TASK_REGISTER_MAP, taskRegisterJO, Task.TASK_STATU.RUNNING, System.currentTimeMillis(), totalUrlNum, doneUrlNum, spiderTaskLogMap);
                        }
                        // timeOutNum never resets. With a limit of 3, the registry is checked
                        // after the 3rd, 6th, 9th and later multiples of 3 timeouts. If the task
                        // still exists, the loop goes on polling.
                        if (timeOutNum >= timeOutLimit && (timeOutNum % timeOutLimit) == 0) {
                            logger.error("获取分析结果超时次数：" + timeOutNum + "，已超过上限：" + timeOutLimit);
                            //判断任务json是否存在，不存在则说明这条task被删除了
                            if (!AnalyzeUtils.isTaskJsonExist(taskInfo.getId().trim(), CommonProperty.COMMON_TASK_REGISTER_MAP, taskRegisterJO)) {
                                isSuccess = false;
                                break;
                            } else {
                                logger.info("任务json仍存在：" + taskInfo.getId().trim() + "--->" + taskRegisterJO);
                            }
                        }
                        //从第二队列中获取指定数量的URL加入到第一队列中(分批小于线程数量的URL)
                        while (urlQueue.getFirstUrlQueueSize() < taskInfo.getThreadNum() && urlQueue.getSecondUrlQueueSize() > 0) {
                            UrlInfo tempUrlInfo = urlQueue.removeFromSecondUrlQueue(0);
                            urlQueue.addToFirstUrlQueue(tempUrlInfo);

                            // crawlType 1 gets a fresh clone per URL. Depth 0 (the start page and
                            // generated page URLs) gets the link confs. Deeper pages get the
                            // content confs, which analyzeUrl uses to fill in their inherited
                            // result map.
                            if (taskInfo.getCrawlType() == 1) {
                                SpiderCommonTaskInfo urlTaskInfo = (SpiderCommonTaskInfo) BeanUtils.cloneBean(taskInfo);
                                if (tempUrlInfo.getDepth() == 0) {
                                    urlTaskInfo.setRegexpConfList(regexpConfLinkList);
                                    urlTaskInfo.setXpathConfList(xpathConfLinkList);
                                } else {
                                    urlTaskInfo.setRegexpConfList(regexpConfContentList);
                                    urlTaskInfo.setXpathConfList(xpathConfContentList);
                                }
                                completionService.submit(analyzeUrl(tempUrlInfo, urlTaskInfo, commonMethod, templateParser));
                            } else {
                                completionService.submit(analyzeUrl(tempUrlInfo, tempTaskInfo, commonMethod, templateParser));
                            }
                        }

                        // The poll runs only while some URL is in flight. If both queues have just
                        // been drained, the loop condition ends the crawl on the next test.
                        if (urlQueue.getFirstUrlQueueSize() > 0) {
                            logger.info("[" + doneUrlNum + "/" + totalUrlNum + "]等待线程返回结果，firstUrlQueueSize：" + urlQueue.getFirstUrlQueueSize() + "，secondUrlQueueSize：" + urlQueue.getSecondUrlQueueSize());
                            logger.info(urlQueue.getFirstUrlQueue().stream().map(info -> info.getOriginalUrl()).collect(Collectors.joining(" @@@@@ ", "", "")));
                            try {
                                Future<UrlInfo> future = null;
                                // The poll waits up to ANALYZE_TIME_OUT minutes for any worker. A
                                // null future means nothing finished in time. The slow worker
                                // keeps running, and its result can still arrive on a later poll.
                                future = completionService.poll(CommonProperty.ANALYZE_TIME_OUT, TimeUnit.MINUTES);

                                if (future != null) {
                                    // A future from the completion service is already done, so get
                                    // returns at once. A worker that threw surfaces here as an
                                    // ExecutionException.
                                    UrlInfo resultInfo = future.get();
                                    if (resultInfo != null) {
                                        //双重保险：判断当前URL是否还存在于运行队列中，如果不存在则放弃分析继续后续获取任务流程
                                        if (AnalyzeUtils.isUrlInfoInFirstQueue(urlQueue.getFirstUrlQueue(), resultInfo)) {
                                            // The first counted result is always the start page,
                                            // because nothing else has been submitted by then.
                                            // mainHtmlCode therefore holds the start page's HTTP
                                            // code, which alone decides DONE or ERROR at the end.
                                            if (doneUrlNum == 0) {
                                                mainHtmlCode = resultInfo.getHttpcode();
                                            }
                                            // fetchUrlNum counts every link found on the page,
                                            // inside and outside the site, before the retain
                                            // filter and before dedup. So urlCountNum can be far
                                            // larger than the number of URLs queued.
                                            urlCountNum += resultInfo.getFetchUrlNum();
                                            urlNum++;
                                            // 204 counts as a success here but not in analyzeUrl
                                            // or in the final status. A 204 page is never parsed,
                                            // and its empty CONTENT raises noContentHtmlNum.
                                            if (resultInfo.getHttpcode() == 200 || resultInfo.getHttpcode() == 301 || resultInfo.getHttpcode() == 302 || resultInfo.getHttpcode() == 307 || resultInfo.getHttpcode() == 204) {
                                                String content = resultInfo.getResultMap().getOrDefault("CONTENT", "");
                                                if (CommonUtils.isEmpty(content)) {
                                                    noContentHtmlNum++;
                                                }
                                                // The warning count uses the same raw fetchUrlNum.
                                                // Example: a page with 4 internal and 3 external
                                                // links gives 7 and raises warnUrlHtmlNum.
                                                if (resultInfo.getFetchUrlNum() < 10) {
                                                    warnUrlHtmlNum++;
                                                }
                                            } else {
                                                errUrlNum++;
                                            }

                                            //首页分析完后生成规则页码url
                                            if (doneUrlNum == 0 && taskInfo.getPageParamList() != null && taskInfo.getPageParamList().size() > 0) {
                                                List<String> pageUrlList = parserPageParamList2UrlList(taskInfo.getPageParamList());
                                                if (pageUrlList != null && pageUrlList.size() > 0) {
                                                    // For incremental tasks, the page list is cut to the
                                                    // first scanDepth entries. Example: 20 generated
                                                    // URLs with scanDepth 3 keep the first 3. First
                                                    // crawls keep them all.
                                                    if (!isInitTask && pageUrlList.size() > taskInfo.getScanDepth()) {
                                                        pageUrlList = pageUrlList.subList(0, taskInfo.getScanDepth());
                                                    }
                                                    // Page URLs are counted in totalUrlNum and added to
                                                    // the filter. They are not checked against the
                                                    // filter or against MAX_URL_NUM, so a generated URL
                                                    // equal to the start page is still queued.
                                                    totalUrlNum += pageUrlList.size();
                                                    pageUrlList.forEach(pageUrl -> {
                                                        UrlInfo pageUrlInfo = new UrlInfo();
                                                        pageUrlInfo.setUrl(pageUrl);
                                                        pageUrlInfo.setOriginalUrl(pageUrl);
                                                        pageUrlInfo.setMd5url(CommonUtils.md5Hex32(pageUrl));
                                                        pageUrlInfo.setLinkTitle("");
                                                        pageUrlInfo.setTitle("");
                                                        pageUrlInfo.setTaskId(taskInfo.getId());
                                                        pageUrlInfo.setSitecode(taskInfo.getPreinstallMap().get("SITECODE"));
                                                        // Depth 0 gives page URLs the start page's
                                                        // treatment: the render mode 1 test, link confs
                                                        // under crawlType 1, and timestamped snapshot names.
                                                        pageUrlInfo.setDepth(0);
                                                        pageUrlInfo.setpUrl("");
                                                        pageUrlInfo.setRender(taskInfo.getRender());

                                                        //page URL增加到第二队列
                                                        urlQueue.addToSecondUrlQueue(pageUrlInfo);
                                                        blf.add(CommonUtils.md5Hex32(pageUrl.trim()));
                                                    });
                                                }
                                            }
                                            // 如果该页需要建索引且没有模板解析列表，将解析结果加入导出结果集
                                            if (resultInfo.getNeedIndex() == 1) {
                                                if (resultInfo.getTemplateParserList() == null || resultInfo.getTemplateParserList().size() <= 0) {
                                                    indexDataNum++;
                                                    // urlInfo2ExportMap also writes the task's
                                                    // preinstall values and DREDBNAME into the page's
                                                    // result map. plusMethod, when a plugin is loaded,
                                                    // can replace the whole export map, and a null or
                                                    // empty replacement is dropped.
                                                    Map<String, String> tempExportMap = urlInfo2ExportMap(resultInfo, taskInfo);
                                                    if (plusMethod != null) {
                                                        tempExportMap = plusMethod.plus(resultInfo.getHtml(), resultInfo.getUrl(), tempExportMap);
                                                    }
                                                    if (tempExportMap != null && tempExportMap.size() > 0) {
                                                        exportResultList.add(tempExportMap);
                                                    }
                                                }
                                            }
                                            // When the batch reaches BATCH_INDEX_NUM, it is
                                            // submitted only for task type 0. For other task types
                                            // the rows are cleared without being sent anywhere.
                                            if (exportResultList.size() >= CommonProperty.BATCH_INDEX_NUM) {
                                                if (taskInfo.getType() == 0) {
                                                    AnalyzeUtils.submitIndex(dataHandlingMethod, exportResultList);
                                                }
                                                exportResultList.clear();
                                            }
                                            //分析结束，从第一队列中删除
                                            urlQueue.removeFromFirstUrlQueue(resultInfo);
                                            // doneUrlNum rises only after a counted result. The
                                            // checks that use it (the start page checks above, and
                                            // the status refresh at the top of the loop) therefore
                                            // run on counted pages only, not on each pass of the loop.
                                            doneUrlNum++;

                                            //增加url到第二队列
                                            if (totalUrlNum < CommonProperty.MAX_URL_NUM) {
                                                Map<String, String> newUrlMap = resultInfo.getFetchUrlMap();
                                                if (newUrlMap != null && newUrlMap.size() > 0) {
                                                    // Links whose trimmed URL hash the Bloom filter
                                                    // reports as seen are dropped. A Bloom filter can
                                                    // report false positives, so a new URL can at times
                                                    // be skipped. It never reports false negatives, so
                                                    // an added URL is never queued twice.
                                                    newUrlMap = newUrlMap.entrySet().stream().filter(entry -> AnalyzeUtils.isNotInBlf(CommonUtils.md5Hex32(entry.getKey().trim()), blf)).collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));
                                                    if (totalUrlNum + newUrlMap.size() > CommonProperty.MAX_URL_NUM) {
                                                        // The cut keeps just enough links to reach the cap.
                                                        // Example: cap 1000, total 990 and 25 new links keep
                                                        // 10. Which 10 are kept depends on the iteration
                                                        // order of the map built by Collectors.toMap, which
                                                        // is not guaranteed to follow page order.
                                                        newUrlMap = newUrlMap.entrySet().stream().limit(CommonProperty.MAX_URL_NUM - totalUrlNum).collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(), (existingValue, newValue) -> existingValue));
                                                    }
                                                    totalUrlNum += newUrlMap.size();

                                                    Map<String, Map<String, String>> tempMap = new HashMap<>();
                                                    // For crawlType 1, rows parsed by the start page's
                                                    // template are indexed by their URL field. Each
                                                    // child URL below gets its row as the starting
                                                    // resultMap. analyzeUrl later adds content fields
                                                    // into that same map.
                                                    if (taskInfo.getCrawlType() == 1 && resultInfo.getTemplateParserList() != null && resultInfo.getTemplateParserList().size() > 0) {
                                                        //次级页面模板解析
                                                        resultInfo.getTemplateParserList().forEach(map -> {
                                                            // Rows without a URL field are keyed by the empty
                                                            // string, and a later row with the same URL replaces
                                                            // an earlier one. So each child URL receives at most
                                                            // one row.
                                                            tempMap.put(map.getOrDefault("URL", ""), map);
                                                        });
                                                    }
                                                    // Children are one level deeper than the page that
                                                    // found them. Their parent URL is that page's url
                                                    // after any redirect. The link text is stored as
                                                    // both link title and title, which the extractor may
                                                    // replace later.
                                                    newUrlMap.forEach((newUrl, linkTitle) -> {
                                                        UrlInfo newUrlInfo = new UrlInfo();
                                                        newUrlInfo.setUrl(newUrl);
                                                        newUrlInfo.setOriginalUrl(newUrl);
                                                        newUrlInfo.setMd5url(CommonUtils.md5Hex32(newUrl));
                                                        newUrlInfo.setLinkTitle(linkTitle);
                                                        newUrlInfo.setTitle(linkTitle);
                                                        newUrlInfo.setTaskId(taskInfo.getId());
                                                        newUrlInfo.setSitecode(taskInfo.getPreinstallMap().get("SITECODE"));
                                                        newUrlInfo.setDepth(resultInfo.getDepth() + 1);
                                                        newUrlInfo.setpUrl(resultInfo.getUrl());
                                                        newUrlInfo.setRender(taskInfo.getRender());
                                                        if (taskInfo.getCrawlType() == 1 && tempMap.get(newUrl) != null) {
                                                            newUrlInfo.setResultMap(tempMap.get(newUrl));
                                                        }
                                                        //新网页URL增加到第二队列
                                                        urlQueue.addToSecondUrlQueue(newUrlInfo);
                                                        // Each child is added to the filter as it is queued.
                                                        // Later pages in the same run therefore skip it,
                                                        // even before it has been fetched.
                                                        blf.add(CommonUtils.md5Hex32(newUrl.trim()));
                                                    });
                                                }
                                            }
                                            try {
                                                // 按任务设定的间隔时间等待
                                                Thread.sleep(taskInfo.getSleepTime());
                                            } catch (InterruptedException e) {
                                                logger.error(e.getMessage(), e);
                                            }
                                        } else {
                                            logger.info("运行队列中不存在该url信息实体类，不再进行分析，避免重复计数，taskId:" + resultInfo.getTaskId() + "   url:" + resultInfo.getOriginalUrl());
                                        }
                                    }
                                } else {
                                    // Each timeout adds one to timeOutNum. The timeout check at
                                    // the top of the next pass reads this running total.
                                    timeOutNum++;
                                    logger.error("获取分析子线程结果超时，超时次数：" + timeOutNum);
                                }
                            } catch (InterruptedException e) {
                                logger.error(e.getMessage(), e);
                            } catch (ExecutionException e) {
                                logger.error(e.getMessage(), e);
                                // An OutOfMemoryError inside a worker reaches this point wrapped
                                // in an ExecutionException. The task is stopped rather than
                                // polling further. Other worker failures come back as results
                                // (see analyzeUrl).
                                if (e.getMessage().contains("OutOfMemoryError")) {
                                    logger.error("线程内存溢出，强制退出：" + url);
                                    isSuccess = false;
                                    break;
                                }
                            }
                        }
                    }
                    // shutdownNow runs after every exit from the loop, normal or by break. It
                    // interrupts workers still running, and their results are dropped.
                    executorService.shutdownNow();

                    // The final batch and the final status are written only when the loop ended
                    // normally. An early stop skips both.
                    if (isSuccess) {
                        if (exportResultList.size() > 0) {
                            if (taskInfo.getType() == 0) {
                                AnalyzeUtils.submitIndex(dataHandlingMethod, exportResultList);
                            }
                        }
                        //任务结束注册
                        spiderTaskLogMap.put("mainHtmlCode", mainHtmlCode);
                        spiderTaskLogMap.put("urlCountNum", urlCountNum);
                        spiderTaskLogMap.put("urlNum", urlNum);
                        spiderTaskLogMap.put("errUrlNum", errUrlNum);
                        spiderTaskLogMap.put("noContentHtmlNum", noContentHtmlNum);
                        spiderTaskLogMap.put("warnUrlHtmlNum", warnUrlHtmlNum);
                        // The final status depends only on the start page code. Any code other
                        // than 200, 301, 302 or 307, including 204 or 0 when the start page got no
                        // response, gives ERROR, whatever happened to the other pages.
                        if (mainHtmlCode == 200 || mainHtmlCode == 301 || mainHtmlCode == 302 || mainHtmlCode == 307) {
                            AnalyzeUtils.registerOrUpdateTask(taskInfo.getId().trim(), CommonProperty.COMMON_TASK_REGISTER_MAP, taskRegisterJO, Task.TASK_STATU.DONE, System.currentTimeMillis(), totalUrlNum, doneUrlNum, spiderTaskLogMap);
                        } else {
                            AnalyzeUtils.registerOrUpdateTask(taskInfo.getId().trim(), CommonProperty.COMMON_TASK_REGISTER_MAP, taskRegisterJO, Task.TASK_STATU.ERROR, System.currentTimeMillis(), totalUrlNum, doneUrlNum, spiderTaskLogMap);
                        }
                        logger.info("task finish:" + taskInfo.getId() + "--->totalUrlNum:" + totalUrlNum + "--->doneUrlNum:" + doneUrlNum + "--->indexDataNum:" + indexDataNum);
                    } else {
                        // After an early stop the queues are cleared and only an error is logged.
                        // The registry entry keeps its last RUNNING update or stays deleted, and
                        // any rows still in the batch are discarded.
                        urlQueue.getFirstUrlQueue().clear();
                        urlQueue.getSecondUrlQueue().clear();
                        logger.error("任务异常终止，taskId:" + taskInfo.getId());
                    }
                }else{
                    // Plugin loading failed before any fetch, so the total is registered as 0 with
                    // ERROR status.
                    AnalyzeUtils.registerOrUpdateTask(taskInfo.getId().trim(), CommonProperty.COMMON_TASK_REGISTER_MAP, taskRegisterJO, Task.TASK_STATU.ERROR, System.currentTimeMillis(), 0, doneUrlNum, spiderTaskLogMap);
                    logger.error("插件获取失败，任务异常终止，taskId:" + taskInfo.getId());
                }
            } catch (Exception e) {
                // Any exception thrown in the try, such as a failed cloneBean, ends the task here
                // with only a log entry. No final status is written, while the finally block still
                // lowers the counters.
                logger.error(e.getMessage(), e);
            } finally {
                // The task counters go up once at the start, and every path takes them back down
                // once. This covers the finally block here and the else branch below, where
                // registration failed. An exception thrown between the counter increments and the
                // try would leave them raised.
                CommonProperty.CURRENT_COMMON_TASK_NUM.getAndDecrement();
                if (taskInfo.getInitStatus() == 0) {
                    CommonProperty.CURRENT_COMMON_INIT_TASK_NUM.getAndDecrement();
                }
            }
        }else {
            //当前任务数-1
            CommonProperty.CURRENT_COMMON_TASK_NUM.getAndDecrement();
            //如果是初始化任务，当前初始化任务数-1
            if (taskInfo.getInitStatus() == 0) {
                CommonProperty.CURRENT_COMMON_INIT_TASK_NUM.getAndDecrement();
            }
            // Registration failed, so no crawl state was created. Lowering the counters in this
            // branch balances the increments made at the start, since the finally block above
            // belongs only to the registered path.
            logger.info("任务注册失败，taskId："+ taskInfo.getId()+"   url："+url);
        }
        logger.info("task end," + "currentCommonTaskNum=" + CommonProperty.CURRENT_COMMON_TASK_NUM + "，currentCommonInitTaskNum=" + CommonProperty.CURRENT_COMMON_INIT_TASK_NUM);

    }

    /**
     * Builds the worker for one URL. It fetches the page, parses it according to the crawl type
     * and method, and fills in and returns the same UrlInfo. The returned object must be the same
     * instance held in the first queue, because the queue check and the removal match on it. The
     * worker returns urlInfo even when no response came back or it failed, with no HTTP code set.
     * The main loop counts that as an error.
     */
    private Callable<UrlInfo> analyzeUrl(final UrlInfo urlInfo, final SpiderCommonTaskInfo taskInfo, final CommonMethod commonMethod, final TemplateParser templateParser) {
        // The worker fills in and returns the same UrlInfo it was given, never a copy. It runs on
        // a pool thread and shares nothing with other workers except the injected services and the
        // task info passed in.
        Callable<UrlInfo> worker = () -> {
            if (urlInfo != null) {
                // If createAgentPara gives null, nothing is fetched or saved. The UrlInfo goes
                // back with no HTTP code, and the main loop counts it as an error.
                AgentPara para = AnalyzeUtils.createAgentPara(urlInfo, taskInfo);
                if (para != null) {
                    boolean render = false;
                    // Render mode 1 renders only depth 0 pages, mode 2 renders every page, and
                    // mode 3 or any other value renders none.
                    if (taskInfo.getRender() == 1) {
                        if (urlInfo.getDepth() == 0) {
                            render = true;
                        }
                    } else if (taskInfo.getRender() == 2) {
                        render = true;
                    } else if (taskInfo.getRender() == 3) {
                    }
                    AgentResponse agentResponse = null;
                    if (render) {
                        agentResponse = this.renderAgentMethod.getRenderResponse(para,CommonProperty.RENDER_TIMEOUT);
                    } else {
                        agentResponse = this.agentMethod.getAgentResponse(para, true);
                    }

                    // With no response there is no MongoDB save and no HTTP code. Only this log
                    // line and the unchanged UrlInfo come back.
                    if (agentResponse != null) {
                        try {
                            logger.info(agentResponse.getInUrl());
                            logger.info(agentResponse.getRealUrl());
                            logger.info(agentResponse.getHttpcode() + "");
                            logger.info(agentResponse.getResponseTime() + "");
                            logger.info(agentResponse.getDownloadTime() + "");
                            logger.info(agentResponse.getTotalTime() + "");
                            logger.info(agentResponse.getFileType());
                            logger.info(agentResponse.getCharset());
                            // After a redirect, url and md5url follow the final address.
                            // originalUrl keeps the requested one, which the finally block below
                            // also stores.
                            if (!CommonUtils.isEmpty(agentResponse.getRealUrl())) {
                                urlInfo.setUrl(agentResponse.getRealUrl());
                                urlInfo.setMd5url(CommonUtils.md5Hex32(agentResponse.getRealUrl()));
                            }
                            //文件属性赋值
                            urlInfo.setHttpcode(agentResponse.getHttpcode());
                            urlInfo.setResponseTime((int) agentResponse.getResponseTime());
                            urlInfo.setDownloadTime((int) agentResponse.getDownloadTime());
                            urlInfo.setTotalTime((int) agentResponse.getTotalTime());
                            urlInfo.setFileType(agentResponse.getFileType());

                            // Only 200, 301, 302 and 307 are parsed. Any other code, 204 included,
                            // takes the else branch at the end, which sets needIndex 0, and is
                            // still saved in the finally block.
                            if (agentResponse.getHttpcode() == 200 || agentResponse.getHttpcode() == 301 || agentResponse.getHttpcode() == 302 || agentResponse.getHttpcode() == 307) {
                                // File types compared here start with a dot. JSON takes the HTML
                                // path too, with snapshot cleaning skipped for it.
                                if (".html".equals(agentResponse.getFileType()) || ".htm".equals(agentResponse.getFileType()) || ".json".equals(agentResponse.getFileType())) {
                                    String html = "";
                                    // The body is decoded with the charset the agent reports. An
                                    // empty body gives an empty string, which ends the page just
                                    // below.
                                    if (agentResponse.getContent() != null && agentResponse.getContent().length > 0) {
                                        // new String with a charset name throws when the name is
                                        // unknown, and with a null name it throws a
                                        // NullPointerException. Either way the catch below marks
                                        // isDeal 0, and the finally block still saves the page.
                                        html = new String(agentResponse.getContent(), agentResponse.getCharset());
                                    }
                                    urlInfo.setHtml(html);

                                    // This return runs inside the try, so the finally block still
                                    // saves the page to MongoDB with empty html before the UrlInfo
                                    // is returned.
                                    if (CommonUtils.isEmpty(html)) {
                                        logger.error("agent返回页面源码为空：" + urlInfo.getOriginalUrl());
                                        urlInfo.setIsDeal(0);
                                        return urlInfo;
                                    }

                                    if (CommonProperty.snapshotEnable == 1) {
                                        String cleanHtml = html;
                                        if (!".json".equals(agentResponse.getFileType())) {
                                            //清洗源码
                                            boolean isRelaxed = false;
                                            cleanHtml = htmlCleaner.standardizingHtml(html, urlInfo.getUrl(), isRelaxed);
                                        }
                                        //源码保存为快照文件并设置快照路径
                                        String snapshotPath = CommonProperty.snapshotDir + "common/" + urlInfo.getSitecode() + "/" + urlInfo.getTaskId() + "/" + urlInfo.getMd5url() + ".html";
                                        if (urlInfo.getDepth() == 0) {
                                            snapshotPath = CommonProperty.snapshotDir + "common/" + urlInfo.getSitecode() + "/" + urlInfo.getTaskId() + "/" + urlInfo.getMd5url() + "_" + System.currentTimeMillis() + ".html";
                                        }
                                        // A failed write is only logged. The snapshot path is
                                        // still set on the UrlInfo and exported as if the file
                                        // existed.
                                        try {
                                            FileUtils.write(new File(snapshotPath), cleanHtml, agentResponse.getCharset());
                                        } catch (Exception e) {
                                            logger.error("保存快照失败，snapshotPath：" + snapshotPath);
                                            logger.error(e.getMessage(), e);
                                        }
                                        urlInfo.setSnapshot(snapshotPath);
                                    }

                                    //根据任务类型进行模板解析或智能解析
                                    if (taskInfo.getCrawlType() != 0 && taskInfo.getCrawlType() != 3 && (taskInfo.getCrawlType() != 1 || urlInfo.getDepth() == 0)) {
                                        //模板解析&&首页||智能提取&&次级页面模板解析
                                        if (taskInfo.getCrawlType() == 1 && urlInfo.getDepth() == 0) {
                                            // Key 1 holds row URLs on the task's domain site and
                                            // key 0 holds those on other sites, both before
                                            // filtering. urlAndTitleMap holds only the rows that
                                            // isNeedRetain keeps, and only those become child
                                            // links.
                                            Map<Integer, LinkedHashMap<String, String>> urlAndTitleMaps = new HashMap<>();
                                            urlAndTitleMaps.put(0, new LinkedHashMap<>());
                                            urlAndTitleMaps.put(1, new LinkedHashMap<>());
                                            Map<String, String> urlAndTitleMap = new LinkedHashMap<>();
                                            List<Map<String, String>> templateParserList = null;
                                            if (taskInfo.getMethod() == 1) {
                                                // The start page gets the full taskInfo rather than
                                                // a link-only clone, so the type 0 confs are picked
                                                // out again here.
                                                List<RegexpConf> tempList = taskInfo.getRegexpConfList().stream().filter(conf -> conf.getType() == 0).collect(Collectors.toList());
                                                String regexpConfDesc = tempList.stream().map(conf -> conf.getTempName() + "--->" + conf.getPid() + "--->" + conf.getRegex()).collect(Collectors.joining("@@@@@", "", ""));
                                                logger.info("RegexpConf:" + regexpConfDesc);
                                                templateParserList = templateParser.regexpExtract(html, urlInfo.getUrl(), tempList);
                                            } else if (taskInfo.getMethod() == 2) {
                                                List<XpathConf> tempList = taskInfo.getXpathConfList().stream().filter(conf -> conf.getType() == 0).collect(Collectors.toList());
                                                templateParserList = templateParser.xpathExtract(html, urlInfo.getUrl(), tempList);
                                            }
                                            if (templateParserList != null && templateParserList.size() > 0) {
                                                logger.info("templateParserList size:" + templateParserList.size());
                                                Map<String, String> tempMap = new HashMap<>();
                                                List<Map<String, String>> tempList = new ArrayList<>();
                                                templateParserList.forEach(map -> {
                                                    String url = map.getOrDefault("URL", "");
                                                    // The title falls back from DRETITLE to LINKTITLE to
                                                    // TITLE. A row with no URL is dropped from the
                                                    // template list and counted nowhere.
                                                    String title = map.getOrDefault("DRETITLE", "");
                                                    System.out.println("templateParserList url:" + url);
                                                    if (CommonUtils.isEmpty(title)) {
                                                        title = map.getOrDefault("LINKTITLE", "");
                                                        if (CommonUtils.isEmpty(title)) {
                                                            title = map.getOrDefault("TITLE", "");
                                                        }
                                                    }
                                                    if (!CommonUtils.isEmpty(url)) {
                                                        if (DomainUtils.getDomainSite(url).equals(taskInfo.getDomainSite())) {
                                                            //url与task同源
                                                            urlAndTitleMaps.get(1).put(url, title);
                                                        } else {
                                                            //url与task不同源
                                                            urlAndTitleMaps.get(0).put(url, title);
                                                        }

                                                        //过滤出需要保留的URL
                                                        tempMap.clear();
                                                        // tempMap is cleared and refilled for each row only
                                                        // to produce a Map.Entry that isNeedRetain can take,
                                                        // in the same shape the extractor path passes.
                                                        tempMap.put(url, title);
                                                        if (AnalyzeUtils.isNeedRetain(tempMap.entrySet().iterator().next(), taskInfo)) {
                                                            tempList.add(map);
                                                            urlAndTitleMap.put(url, title);
                                                        }
                                                    }
                                                });
                                                templateParserList = tempList;
                                            } else {
                                                logger.info("templateParserList is null");
                                            }
                                            //首页只作为URL采集器，不建索引
                                            urlInfo.setNeedIndex(0);
                                            //设置为列表页面
                                            urlInfo.setType(1);
                                            //更新时间置为0
                                            urlInfo.setUpdateTime(0L);
                                            //设置过滤后的URL和标题
                                            urlInfo.setFetchUrlMap(urlAndTitleMap);
                                            // The counts cover every distinct row URL, inside and
                                            // outside the site, while the fetch map holds only the
                                            // retained ones. Example: 8 rows, 6 on the site and 2
                                            // off it, with 5 retained, give fetchUrlNum 8 and 5
                                            // queued links at most.
                                            urlInfo.setFetchUrlNum(urlAndTitleMaps.get(1).size() + urlAndTitleMaps.get(0).size());
                                            urlInfo.setFetchUrlIndoorNum(urlAndTitleMaps.get(1).size());
                                            urlInfo.setFetchUrlOutdoorNum(urlAndTitleMaps.get(0).size());
                                            urlInfo.setTemplateParserList(templateParserList);
                                        } else if (taskInfo.getCrawlType() == 2) {
                                            //模板解析&&次级页面模板解析
                                            List<Map<String, String>> templateParserList = null;
                                            if (taskInfo.getMethod() == 1) {
                                                templateParserList = templateParser.regexpExtract(html, urlInfo.getUrl(), taskInfo.getRegexpConfList());
                                            } else if (taskInfo.getMethod() == 2) {
                                                templateParserList = templateParser.xpathExtract(html, urlInfo.getUrl(), taskInfo.getXpathConfList());
                                            }
                                            if (templateParserList != null && templateParserList.size() > 0) {
                                                urlInfo.setNeedIndex(1);
                                                urlInfo.setTemplateParserList(templateParserList);
                                            }
                                        }
                                    } else {
                                        //智能提取&&模板解析&&次级页面智能提取
                                        long start = System.currentTimeMillis();
                                        ToolsInfo toolsInfo = null;
                                        // Method 0 runs the general extractor, method 1 uses regex
                                        // confs and method 2 uses XPath confs. Any other method
                                        // gives an empty ToolsInfo, so every field written below
                                        // comes from its defaults.
                                        if (taskInfo.getMethod() == 0) {
                                            //智能提取
                                            toolsInfo = commonMethod.getToolsInfo(urlInfo.getUrl(), html, taskInfo.isNeedShowContent(), taskInfo.isAutoFormat(), taskInfo.getPreinstallMap().get("CLASSIFICATION"), urlInfo.getTitle());
                                        } else if (taskInfo.getMethod() == 1) {
                                            //模板解析
                                            if (taskInfo.getCrawlType() == 1 && urlInfo.getDepth() != 0) {
                                                List<RegexpConf> tempList = taskInfo.getRegexpConfList().stream().filter(conf -> conf.getType() == 1).collect(Collectors.toList());
                                                toolsInfo = commonMethod.getToolsInfoByRegexp(urlInfo.getUrl(), html, tempList, taskInfo.isNeedShowContent(), taskInfo.isAutoFormat(), urlInfo.getTitle());
                                            } else {
                                                toolsInfo = commonMethod.getToolsInfoByRegexp(urlInfo.getUrl(), html, taskInfo.getRegexpConfList(), taskInfo.isNeedShowContent(), taskInfo.isAutoFormat(), urlInfo.getTitle());
                                            }
                                        } else if (taskInfo.getMethod() == 2) {
                                            if (taskInfo.getCrawlType() == 1 && urlInfo.getDepth() != 0) {
                                                List<XpathConf> tempList = taskInfo.getXpathConfList().stream().filter(conf -> conf.getType() == 1).collect(Collectors.toList());
                                                toolsInfo = commonMethod.getToolsInfByXpath(urlInfo.getUrl(), html, tempList, taskInfo.isNeedShowContent(), taskInfo.isAutoFormat(), urlInfo.getTitle());
                                            } else {
                                                toolsInfo = commonMethod.getToolsInfByXpath(urlInfo.getUrl(), html, taskInfo.getXpathConfList(), taskInfo.isNeedShowContent(), taskInfo.isAutoFormat(), urlInfo.getTitle());
                                            }
                                        } else {
                                            toolsInfo = new ToolsInfo();
                                        }
                                        long end = System.currentTimeMillis();
                                        logger.info("commonParserService耗时：" + (end - start) + "ms");
                                        Map<String, String> resultMap = new HashMap<>();
                                        // crawlType 1 child pages continue the result map
                                        // inherited from the parent's template row, so its fields
                                        // survive next to the extracted ones. Forcing isList false
                                        // makes such a page type 0, which can be indexed when
                                        // content was found.
                                        if (taskInfo.getCrawlType() == 1 && urlInfo.getDepth() != 0) {
                                            resultMap = urlInfo.getResultMap();
                                            toolsInfo.setList(false);
                                        }
                                        resultMap.put("CONTENT", toolsInfo.getContent());
                                        resultMap.put("SHOWCONTENT", toolsInfo.getShowContent());
                                        resultMap.put("KEYWORD", toolsInfo.getKeyWords());
                                        resultMap.put("DESCRIPTION", toolsInfo.getSummary());
                                        resultMap.put("EMOTION", String.valueOf(toolsInfo.getEmotiona()));
                                        resultMap.put("NR", toolsInfo.getNr());
                                        resultMap.put("NS", toolsInfo.getNs());
                                        resultMap.put("NT", toolsInfo.getNt());
                                        resultMap.put("SOURCE", toolsInfo.getSource());
                                        resultMap.put("ORIGINAL", String.valueOf(toolsInfo.getOriginal()));

                                        String govType = "";
                                        if (taskInfo.isAutoFormat() && toolsInfo.getAutoFormatMap() != null && toolsInfo.getAutoFormatMap().size() > 0) {
                                            // GOVTYPE is the first key of the auto-format map, in
                                            // that map's own order. The inner field maps are
                                            // flattened, and on a duplicate key the first value
                                            // wins.
                                            govType = toolsInfo.getAutoFormatMap().keySet().iterator().next().toString();
                                            resultMap.putAll(toolsInfo.getAutoFormatMap().entrySet().stream().flatMap(entry -> entry.getValue().entrySet().stream()).collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(), (existingValue, newValue) -> existingValue)));
                                        }
                                        resultMap.put("GOVTYPE", govType);

                                        if (toolsInfo.getTemplateParserMap() != null) {
                                            // Template fields are merged last with putAll, so a
                                            // template field overwrites an extracted one of the
                                            // same name. Example: a template CONTENT replaces the
                                            // extractor's content.
                                            Map<String, String> templateParserMap = toolsInfo.getTemplateParserMap().stream().flatMap(map -> map.entrySet().stream()).collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(), (existingValue, newValue) -> existingValue));
                                            resultMap.putAll(templateParserMap);
                                        }

                                        //ResultInfo赋值
                                        urlInfo.setResultMap(resultMap);
                                        // Only non-list pages with extracted content are marked
                                        // for indexing. List pages become type 1 and never enter
                                        // the export batch.
                                        if (!toolsInfo.isList()) {
                                            if (!CommonUtils.isEmpty(toolsInfo.getContent())) {
                                                urlInfo.setNeedIndex(1);
                                            }
                                            //增加对列表页面的判断
                                            urlInfo.setType(0);
                                        } else {
                                            urlInfo.setType(1);
                                        }
                                        //设置采集的时间
                                        urlInfo.setUpdateTime(toolsInfo.getDateTimeList().size() > 0 ? toolsInfo.getDateTimeList().get(0) : System.currentTimeMillis());
                                        if (!CommonUtils.isEmpty(resultMap.getOrDefault("DREDATE", ""))) {
                                            urlInfo.setUpdateTime(NumberUtils.toLong(resultMap.get("DREDATE")));
                                        }
                                        //设置缩略图
                                        urlInfo.setThumbnailList(toolsInfo.getImgInfoList());
                                        //设置标题
                                        if (!CommonUtils.isEmpty(toolsInfo.getTitle()) && !AnalyzeUtils.isLinkTitleValid(urlInfo.getTitle())) {
                                            urlInfo.setTitle(toolsInfo.getTitle());
                                        }
                                        if (!CommonUtils.isEmpty(resultMap.getOrDefault("DRETITLE", ""))) {
                                            urlInfo.setTitle(resultMap.get("DRETITLE"));
                                        }

                                        //次级页面智能提取获取次级页面url
                                        Map<Integer, LinkedHashMap<String, String>> urlAndTitleMaps = toolsInfo.getUrlAndTitleMap();
                                        // Link handling needs exactly the two keyed groups.
                                        // Content pages also record the attachment names found
                                        // among those links.
                                        if (urlAndTitleMaps != null && urlAndTitleMaps.size() == 2) {
                                            if (urlInfo.getType() == 0) {
                                                String attachment = AnalyzeUtils.getAttachmentNames(urlAndTitleMaps);
                                                urlInfo.getResultMap().put("ATTACHMENT", attachment);
                                            }
                                            // No links are taken from pages at exactly scanDepth,
                                            // or from any crawlType 1 page. Example: with
                                            // scanDepth 2, pages at depth 0 and 1 queue links and
                                            // depth 2 pages queue none. crules 2 keeps outside
                                            // links too; other values keep only links on the site.
                                            if (urlInfo.getDepth() != taskInfo.getScanDepth() && taskInfo.getCrawlType() != 1) {
                                                Map<String, String> urlAndTitleMap = null;
                                                if (taskInfo.getCrules() == 2) {
                                                    //抓取所有__过滤器
                                                    urlAndTitleMap = urlAndTitleMaps.entrySet().stream().flatMap(entry -> entry.getValue().entrySet().stream()).filter(entry -> AnalyzeUtils.isNeedRetain(entry, taskInfo)).collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(), (existingValue, newValue) -> existingValue, () -> new LinkedHashMap<String, String>()));
                                                } else {
                                                    //抓取域名内部的链接
                                                    urlAndTitleMap = urlAndTitleMaps.get(1).entrySet().stream().filter(entry -> AnalyzeUtils.isNeedRetain(entry, taskInfo)).collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(), (existingValue, newValue) -> existingValue, () -> new LinkedHashMap<String, String>()));
                                                }
                                                urlInfo.setFetchUrlMap(urlAndTitleMap);
                                                urlInfo.setFetchUrlNum(urlAndTitleMaps.get(1).size() + urlAndTitleMaps.get(0).size());
                                                urlInfo.setFetchUrlIndoorNum(urlAndTitleMaps.get(1).size());
                                                urlInfo.setFetchUrlOutdoorNum(urlAndTitleMaps.get(0).size());
                                            } else {
                                                // At the depth limit the fetch map is empty, so no
                                                // children are queued, while the link counts are
                                                // still recorded for the task log.
                                                urlInfo.setFetchUrlMap(new HashMap<>());
                                                urlInfo.setFetchUrlNum(urlAndTitleMaps.get(1).size() + urlAndTitleMaps.get(0).size());
                                                urlInfo.setFetchUrlIndoorNum(urlAndTitleMaps.get(1).size());
                                                urlInfo.setFetchUrlOutdoorNum(urlAndTitleMaps.get(0).size());
                                            }
                                        }
                                    }
                                } else if (AnalyzeUtils.ATTACHMENT_TYPES.contains(urlInfo.getFileType().toLowerCase())) {
                                    //文档文件处理
                                    ToolsInfo toolsInfo = commonMethod.getToolsAnnex(agentResponse.getContent(), agentResponse.getFileType());
                                    if (!CommonUtils.isEmpty(toolsInfo.getContent())) {
                                        urlInfo.setNeedIndex(1);
                                    }
                                    urlInfo.setType(0);
                                    //解析出来的结果集map
                                    Map<String, String> resultMap = new HashMap<>();
                                    resultMap.put("CONTENT", toolsInfo.getContent());
                                    resultMap.put("SHOWCONTENT", toolsInfo.getShowContent());
                                    resultMap.put("KEYWORD", toolsInfo.getKeyWords());
                                    resultMap.put("DESCRIPTION", toolsInfo.getSummary());
                                    resultMap.put("EMOTION", String.valueOf(toolsInfo.getEmotiona()));
                                    resultMap.put("NR", toolsInfo.getNr());
                                    resultMap.put("NS", toolsInfo.getNs());
                                    resultMap.put("NT", toolsInfo.getNt());
                                    urlInfo.setResultMap(resultMap);

                                    //设置采集的时间
                                    urlInfo.setUpdateTime(toolsInfo.getDateTimeList().size() > 0 ? toolsInfo.getDateTimeList().get(0) : 0L);
                                    //设置标题
                                    if (!CommonUtils.isEmpty(toolsInfo.getTitle()) && !AnalyzeUtils.isLinkTitleValid(urlInfo.getTitle())) {
                                        urlInfo.setTitle(toolsInfo.getTitle());
                                    }
                                }
                            } else {
                                // Responses with other codes are kept out of indexing. Their
                                // httpcode and timings, set above, are still saved.
                                urlInfo.setNeedIndex(0);
                            }
                        } catch (Exception e) {
                            // Any parse failure marks the page isDeal 0. Fields set before the
                            // failure, such as the HTTP code, stay on the UrlInfo.
                            urlInfo.setIsDeal(0);
                            logger.error(e.getMessage(), e);
                        }finally{
                            //保存结果到MongoDB
                            if (taskInfo.getCrawlType() != 2) {
                                mongoMethod.insertOrUpdateUrlInfo(urlInfo);
                                // After a redirect, a clone is also saved under the requested
                                // address, with its own md5, so both addresses have a record.
                                if (!urlInfo.getOriginalUrl().trim().equals(urlInfo.getUrl().trim())) {
                                    UrlInfo ui = (UrlInfo) BeanUtils.cloneBean(urlInfo);
                                    ui.setUrl(urlInfo.getOriginalUrl());
                                    ui.setMd5url(CommonUtils.md5Hex32(ui.getUrl()));
                                    mongoMethod.insertOrUpdateUrlInfo(ui);
                                }
                            }
                        }
                    } else {
                        logger.error("agentResponse为null：url--->" + urlInfo.getOriginalUrl());
                    }
                }
            } else {
                logger.info("UrlInfo为空");
            }
            return urlInfo;
        };

        return AnalyzeUtils.returnOnFailure(worker, urlInfo);
    }

    /**
     * Builds one ordered export row from a parsed page. Fixed keys come first, then image,
     * description and government-type fields, then the task's own export fields, which can
     * overwrite any of them. It also writes preinstall values and DREDBNAME into the page's result
     * map, so the export expressions can read them.
     */
    private static Map<String, String> urlInfo2ExportMap(UrlInfo urlInfo, SpiderCommonTaskInfo taskInfo) {
        Map<String, String> exportMap = new LinkedHashMap<>();
        if (urlInfo == null) {
            return exportMap;
        }

        //加入任务的预赋值信息
        urlInfo.getResultMap().putAll(taskInfo.getPreinstallMap());
        urlInfo.getResultMap().put("DREDBNAME", taskInfo.getDbName());

        //固定字段赋值
        exportMap.put("#DREFIELD TASKURL", taskInfo.getMainUrl());
        exportMap.put("#DREFIELD TASKID", taskInfo.getId());
        exportMap.put("#DREFIELD SITECODE", taskInfo.getPreinstallMap().getOrDefault("SITECODE", ""));
        exportMap.put("#DREFIELD SHENG", taskInfo.getPreinstallMap().getOrDefault("SHENG", ""));
        exportMap.put("#DREFIELD SHI", taskInfo.getPreinstallMap().getOrDefault("SHI", ""));
        exportMap.put("#DREFIELD XIAN", taskInfo.getPreinstallMap().getOrDefault("XIAN", ""));
        exportMap.put("#DREFIELD WEIGHTING", taskInfo.getPreinstallMap().getOrDefault("WEIGHTING", "0"));
        exportMap.put("#DREFIELD C1", taskInfo.getPreinstallMap().getOrDefault("C1", ""));
        exportMap.put("#DREFIELD C2", taskInfo.getPreinstallMap().getOrDefault("C2", ""));
        exportMap.put("#DREFIELD C3", taskInfo.getPreinstallMap().getOrDefault("C3", ""));
        exportMap.put("#DREFIELD C4", taskInfo.getPreinstallMap().getOrDefault("C4", ""));
        exportMap.put("#DREFIELD C5", taskInfo.getPreinstallMap().getOrDefault("C5", ""));
        exportMap.put("#DREFIELD C6", taskInfo.getPreinstallMap().getOrDefault("C6", ""));
        exportMap.put("#DREFIELD C7", taskInfo.getPreinstallMap().getOrDefault("C7", "0"));
        exportMap.put("#DREFIELD C8", taskInfo.getPreinstallMap().getOrDefault("C8", "0"));
        exportMap.put("#DREFIELD C9", taskInfo.getPreinstallMap().getOrDefault("C9", "0"));
        exportMap.put("#DREFIELD CLASSIFICATION", taskInfo.getPreinstallMap().getOrDefault("CLASSIFICATION", ""));
        exportMap.put("#DREDBNAME", taskInfo.getDbName());
        // interfaceStatus 0 uses the page's md5url as the reference. Any other value hashes the
        // url joined with the sitecode, so the same URL under two site codes gives two different
        // references.
        if (taskInfo.getInterfaceStatus() == 0) {
            exportMap.put("#DREREFERENCE", urlInfo.getMd5url());
        } else {
            exportMap.put("#DREREFERENCE", CommonUtils.md5Hex32(urlInfo.getUrl() + urlInfo.getSitecode()));
        }
        // updateTime is in milliseconds and the date field is in seconds. Example: 1500000 gives
        // "1500", and an undated page gives "0".
        exportMap.put("#DREDATE", String.valueOf(urlInfo.getUpdateTime() / 1000));
        exportMap.put("#DRECONTENT", urlInfo.getResultMap().getOrDefault("CONTENT", ""));
        exportMap.put("#DREFIELD URL", urlInfo.getUrl());
        // The title is cleaned by parserTitle, and MD5TITLE hashes the cleaned title, not the raw
        // one, which is kept as DRETITLEO.
        String dreTitle = AnalyzeUtils.parserTitle(urlInfo.getTitle());
        exportMap.put("#DRETITLE", dreTitle);
        exportMap.put("#DREFIELD DRETITLEO", urlInfo.getTitle());
        exportMap.put("#DREFIELD MD5TITLE", CommonUtils.md5Hex32(dreTitle));
        exportMap.put("#DREFIELD LINKTITLE", urlInfo.getLinkTitle());
        exportMap.put("#DREFIELD SHOWCONTENT", urlInfo.getResultMap().getOrDefault("SHOWCONTENT", ""));
        exportMap.put("#DREFIELD DAYTIMESTR", DateFormatUtils.format(urlInfo.getUpdateTime(), "yyyy-MM-dd"));
        exportMap.put("#DREFIELD MONTHTIMESTR", DateFormatUtils.format(urlInfo.getUpdateTime(), "yyyy-MM"));
        exportMap.put("#DREFIELD YEARTIMESTR", DateFormatUtils.format(urlInfo.getUpdateTime(), "yyyy"));


        String domainSite = DomainUtils.getDomainSite(urlInfo.getUrl());
        exportMap.put("#DREFIELD DOMAINSITE", domainSite);
        // The display name comes from DOMAIN_SITE_NAME_MAP. When no name is mapped, the domain
        // site itself is used.
        String domainSiteName = CommonProperty.DOMAIN_SITE_NAME_MAP.get(domainSite);
        if (CommonUtils.isEmpty(domainSiteName)) {
            domainSiteName = domainSite;
        }
        exportMap.put("#DREFIELD DOMAINSITENAME", domainSiteName);

        exportMap.put("#DREFIELD SITE", DomainUtils.getSites(urlInfo.getUrl()));
        exportMap.put("#DREFIELD PARENTURL", urlInfo.getpUrl());
        exportMap.put("#DREFIELD SPIDERTIME", String.valueOf(System.currentTimeMillis() / 1000));
        exportMap.put("#DREFIELD LANGUAGETYPE", "chineseUTF8");
        exportMap.put("#DREFIELD AUTHURL", "0");
        exportMap.put("#DREFIELD FILETYPE", urlInfo.getFileType());
        exportMap.put("#DREFIELD SNAPSHOTPATH", urlInfo.getSnapshot());
        // Each image property is joined with "@@@@@" and the trailing separator is cut at its last
        // occurrence. Example: two images a and b give "a@@@@@b".
        if (urlInfo.getThumbnailList() != null && urlInfo.getThumbnailList().size() > 0) {
            exportMap.put("#DREFIELD INCLUDEIMAGE", "1");
            StringBuffer imageUrl = new StringBuffer();
            StringBuffer imageType = new StringBuffer();
            StringBuffer imageSize = new StringBuffer();
            StringBuffer imageLength = new StringBuffer();
            StringBuffer thumbnail = new StringBuffer();
            StringBuffer newsThumbnail = new StringBuffer();
            urlInfo.getThumbnailList().forEach(imgInfo -> {
                imageUrl.append(imgInfo.getUrl()).append("@@@@@");
                imageType.append(imgInfo.getType()).append("@@@@@");
                imageSize.append(imgInfo.getImageSize()).append("@@@@@");
                imageLength.append(imgInfo.getImageLength()).append("@@@@@");
                thumbnail.append(imgInfo.getThumbnail()).append("@@@@@");
                newsThumbnail.append(imgInfo.getNewsThumbnail()).append("@@@@@");
            });
            exportMap.put("#DREFIELD IMAGEURL", imageUrl.toString().substring(0, imageUrl.toString().lastIndexOf("@@@@@")));
            exportMap.put("#DREFIELD IMAGETYPE", imageType.toString().substring(0, imageType.toString().lastIndexOf("@@@@@")));
            exportMap.put("#DREFIELD IMAGESIZE", imageSize.toString().substring(0, imageSize.toString().lastIndexOf("@@@@@")));
            exportMap.put("#DREFIELD IMAGELENGTH", imageLength.toString().substring(0, imageLength.toString().lastIndexOf("@@@@@")));
            exportMap.put("#DREFIELD THUMBNAIL", thumbnail.toString().substring(0, thumbnail.toString().lastIndexOf("@@@@@")));
            exportMap.put("#DREFIELD NEWSTHUMBNAIL", newsThumbnail.toString().substring(0, newsThumbnail.toString().lastIndexOf("@@@@@")));
        } else {
            exportMap.put("#DREFIELD INCLUDEIMAGE", "0");
            exportMap.put("#DREFIELD IMAGEURL", "");
            exportMap.put("#DREFIELD IMAGETYPE", "");
            exportMap.put("#DREFIELD IMAGESIZE", "");
            exportMap.put("#DREFIELD IMAGELENGTH", "");
            exportMap.put("#DREFIELD THUMBNAIL", "");
            exportMap.put("#DREFIELD NEWSTHUMBNAIL", "");
        }
        exportMap.put("#DREFIELD DESCRIPTION", urlInfo.getResultMap().getOrDefault("DESCRIPTION", ""));
        exportMap.put("#DREFIELD KEYWORD", urlInfo.getResultMap().getOrDefault("KEYWORD", ""));
        exportMap.put("#DREFIELD EMOTION", urlInfo.getResultMap().getOrDefault("EMOTION", "0"));
        String govType = urlInfo.getResultMap().getOrDefault("GOVTYPE", "");
        exportMap.put("#DREFIELD GOVTYPE", govType);
        // GOVTYPE "0" and "1" each add their own field set. Any other value, including empty, adds
        // neither.
        if (govType.equals("0")) {
            exportMap.put("#DREFIELD DOCJTWH", urlInfo.getResultMap().getOrDefault("DOCJTWH", ""));
            exportMap.put("#DREFIELD DOCNF", urlInfo.getResultMap().getOrDefault("DOCNF", ""));
            exportMap.put("#DREFIELD DOCNO", urlInfo.getResultMap().getOrDefault("DOCNO", ""));
            exportMap.put("#DREFIELD DOCWZ", urlInfo.getResultMap().getOrDefault("DOCWZ", ""));
            exportMap.put("#DREFIELD DOCIDENTIFIRE", urlInfo.getResultMap().getOrDefault("DOCIDENTIFIRE", ""));
            exportMap.put("#DREFIELD DOCPUBNAME", urlInfo.getResultMap().getOrDefault("DOCPUBNAME", ""));
        } else if (govType.equals("1")) {
            exportMap.put("#DREFIELD BS_ZGBM", urlInfo.getResultMap().getOrDefault("BS_ZGBM", ""));
            exportMap.put("#DREFIELD BS_SLJG", urlInfo.getResultMap().getOrDefault("BS_SLJG", ""));
            exportMap.put("#DREFIELD BS_BLDX", urlInfo.getResultMap().getOrDefault("BS_BLDX", ""));
            exportMap.put("#DREFIELD BS_BLTJ", urlInfo.getResultMap().getOrDefault("BS_BLTJ", ""));
            exportMap.put("#DREFIELD BS_SXCL", urlInfo.getResultMap().getOrDefault("BS_SXCL", ""));
            exportMap.put("#DREFIELD BS_CKBLLC", urlInfo.getResultMap().getOrDefault("BS_CKBLLC", ""));
            exportMap.put("#DREFIELD BS_WSBLLC", urlInfo.getResultMap().getOrDefault("BS_WSBLLC", ""));
            exportMap.put("#DREFIELD BS_BLSX", urlInfo.getResultMap().getOrDefault("BS_BLSX", ""));
            exportMap.put("#DREFIELD BS_BSCK", urlInfo.getResultMap().getOrDefault("BS_BSCK", ""));
            exportMap.put("#DREFIELD BS_BLDZ", urlInfo.getResultMap().getOrDefault("BS_BLDZ", ""));
            exportMap.put("#DREFIELD BS_BLDH", urlInfo.getResultMap().getOrDefault("BS_BLDH", ""));
            exportMap.put("#DREFIELD BS_BLSJ", urlInfo.getResultMap().getOrDefault("BS_BLSJ", ""));
            exportMap.put("#DREFIELD BS_SFNR", urlInfo.getResultMap().getOrDefault("BS_SFNR", ""));
            exportMap.put("#DREFIELD BS_SFBZ", urlInfo.getResultMap().getOrDefault("BS_SFBZ", ""));
            exportMap.put("#DREFIELD BS_SFYJ", urlInfo.getResultMap().getOrDefault("BS_SFYJ", ""));
            exportMap.put("#DREFIELD BS_CJWTJD", urlInfo.getResultMap().getOrDefault("BS_CJWTJD", ""));
            exportMap.put("#DREFIELD BS_BLYJ", urlInfo.getResultMap().getOrDefault("BS_BLYJ", ""));
            exportMap.put("#DREFIELD BS_BZ", urlInfo.getResultMap().getOrDefault("BS_BZ", ""));
            exportMap.put("#DREFIELD BS_BWRUL", urlInfo.getResultMap().getOrDefault("BS_BWRUL", ""));
            exportMap.put("#DREFIELD BS_ONLINE", urlInfo.getResultMap().getOrDefault("BS_ONLINE", ""));
            exportMap.put("#DREFIELD BS_FJMC", urlInfo.getResultMap().getOrDefault("BS_FJMC", ""));
            exportMap.put("#DREFIELD BS_FJURL", urlInfo.getResultMap().getOrDefault("BS_FJURL", ""));
        }
        exportMap.put("#DREFIELD SIZE", String.valueOf(urlInfo.getSize()));

        exportMap.put("#DREFIELD ATTACHMENT", urlInfo.getResultMap().getOrDefault("ATTACHMENT", ""));
        exportMap.put("#DREFIELD NR", urlInfo.getResultMap().getOrDefault("NR", ""));
        exportMap.put("#DREFIELD NS", urlInfo.getResultMap().getOrDefault("NS", ""));
        exportMap.put("#DREFIELD NT", urlInfo.getResultMap().getOrDefault("NT", ""));
        exportMap.put("#DREFIELD SOURCE", urlInfo.getResultMap().getOrDefault("SOURCE", ""));
        // ORIGINAL defaults to "1" when the page has no value, while EMOTION defaults to "0".
        exportMap.put("#DREFIELD ORIGINAL", urlInfo.getResultMap().getOrDefault("ORIGINAL", "1"));

        //任务字段自定义赋值
        List<ExportInfo> exportInfoList = taskInfo.getExportList();
        // Only export fields of type 0 or 1 are applied, in list order, so a later field
        // overwrites an earlier one and any default above. DRECONTENT, DREDBNAME and DREREFERENCE
        // are written with a bare "#" key, and other names are written under "#DREFIELD ".
        if (exportInfoList != null && exportInfoList.size() > 0) {
            //只处理类型为0或1的字段
            exportInfoList.forEach(info -> {
                String indexName = info.getIndexName().trim();
                int type = info.getType();
                String doValue = info.getDoValue();
                if ((type == 0 || type == 1)) {
                    if (indexName.equals("DREDATE")) {
                        // A DREDATE export value in milliseconds is written in seconds, and only
                        // when it parses above 0. Otherwise the earlier date stays. Example:
                        // "1500000" gives "1500".
                        long dredate = NumberUtils.toLong(AnalyzeUtils.parserDoValue(doValue, urlInfo.getResultMap()), 0);
                        if (dredate > 0) {
                            exportMap.put("#" + indexName, String.valueOf(dredate / 1000));
                        }
                    } else if (indexName.equals("DRETITLE")) {
                        // DRETITLE from an export field goes through the same parserTitle cleaning
                        // as the page title, while MD5TITLE keeps the hash of the page title.
                        exportMap.put("#" + indexName, AnalyzeUtils.parserTitle(AnalyzeUtils.parserDoValue(doValue, urlInfo.getResultMap())));
                    } else if (indexName.equals("DRECONTENT") || indexName.equals("DREDBNAME") || indexName.equals("DREREFERENCE")) {
                        exportMap.put("#" + indexName, AnalyzeUtils.parserDoValue(doValue, urlInfo.getResultMap()));
                    } else {
                        exportMap.put("#DREFIELD " + indexName, AnalyzeUtils.parserDoValue(doValue, urlInfo.getResultMap()));
                    }
                }
            });
        }
        return exportMap;
    }


    private static List<Map<String, String>> urlInfo2ExportMapList(UrlInfo urlInfo, SpiderCommonTaskInfo taskInfo) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> baseExportMap = new LinkedHashMap<>();
        if (urlInfo == null) {
            return list;
        }

        //加入任务的预赋值信息
        urlInfo.getResultMap().putAll(taskInfo.getPreinstallMap());
        urlInfo.getResultMap().put("DREDBNAME", taskInfo.getDbName());

        //固定字段赋值
        baseExportMap.put("#DREFIELD TASKURL", taskInfo.getMainUrl());
        baseExportMap.put("#DREFIELD TASKID", taskInfo.getId());
        baseExportMap.put("#DREFIELD SITECODE", taskInfo.getPreinstallMap().get("SITECODE"));
        baseExportMap.put("#DREFIELD SHENG", taskInfo.getPreinstallMap().get("SHENG"));
        baseExportMap.put("#DREFIELD SHI", taskInfo.getPreinstallMap().get("SHI"));
        baseExportMap.put("#DREFIELD XIAN", taskInfo.getPreinstallMap().get("XIAN"));
        baseExportMap.put("#DREFIELD WEIGHTING", taskInfo.getPreinstallMap().get("WEIGHTING"));
        baseExportMap.put("#DREFIELD C1", taskInfo.getPreinstallMap().get("C1"));
        baseExportMap.put("#DREFIELD C2", taskInfo.getPreinstallMap().get("C2"));
        baseExportMap.put("#DREFIELD C3", taskInfo.getPreinstallMap().get("C3"));
        baseExportMap.put("#DREFIELD C4", taskInfo.getPreinstallMap().get("C4"));
        baseExportMap.put("#DREFIELD C5", taskInfo.getPreinstallMap().get("C5"));
        baseExportMap.put("#DREFIELD C6", taskInfo.getPreinstallMap().get("C6"));
        baseExportMap.put("#DREFIELD C7", taskInfo.getPreinstallMap().get("C7"));
        baseExportMap.put("#DREFIELD C8", taskInfo.getPreinstallMap().get("C8"));
        baseExportMap.put("#DREFIELD C9", taskInfo.getPreinstallMap().get("C9"));
        baseExportMap.put("#DREFIELD CLASSIFICATION", taskInfo.getPreinstallMap().get("CLASSIFICATION"));
        baseExportMap.put("#DREDBNAME", taskInfo.getDbName());
        baseExportMap.put("#DREREFERENCE", urlInfo.getMd5url());
        baseExportMap.put("#DREDATE", String.valueOf(urlInfo.getUpdateTime() / 1000));
        baseExportMap.put("#DRECONTENT", urlInfo.getResultMap().get("CONTENT"));
        baseExportMap.put("#DREFIELD URL", urlInfo.getUrl());
        String dreTitle = AnalyzeUtils.parserTitle(urlInfo.getTitle());
        baseExportMap.put("#DRETITLE", dreTitle);
        baseExportMap.put("#DREFIELD DRETITLEO", urlInfo.getTitle());
        baseExportMap.put("#DREFIELD MD5TITLE", CommonUtils.md5Hex32(dreTitle));
        baseExportMap.put("#DREFIELD LINKTITLE", urlInfo.getLinkTitle());
        baseExportMap.put("#DREFIELD SHOWCONTENT", urlInfo.getResultMap().get("SHOWCONTENT"));
        baseExportMap.put("#DREFIELD DAYTIMESTR", DateFormatUtils.format(urlInfo.getUpdateTime(), "yyyy-MM-dd"));
        baseExportMap.put("#DREFIELD MONTHTIMESTR", DateFormatUtils.format(urlInfo.getUpdateTime(), "yyyy-MM"));
        baseExportMap.put("#DREFIELD YEARTIMESTR", DateFormatUtils.format(urlInfo.getUpdateTime(), "yyyy"));

        String domainSite = DomainUtils.getDomainSite(urlInfo.getUrl());
        baseExportMap.put("#DREFIELD DOMAINSITE", domainSite);
        String domainSiteName = CommonProperty.DOMAIN_SITE_NAME_MAP.get(domainSite);
        if (CommonUtils.isEmpty(domainSiteName)) {
            domainSiteName = domainSite;
        }
        baseExportMap.put("#DREFIELD DOMAINSITENAME", domainSiteName);

        baseExportMap.put("#DREFIELD SITE", DomainUtils.getSites(urlInfo.getUrl()));
        baseExportMap.put("#DREFIELD PARENTURL", urlInfo.getpUrl());
        baseExportMap.put("#DREFIELD SPIDERTIME", String.valueOf(System.currentTimeMillis() / 1000));
        baseExportMap.put("#DREFIELD LANGUAGETYPE", "chineseUTF8");
        baseExportMap.put("#DREFIELD AUTHURL", "0");
        baseExportMap.put("#DREFIELD FILETYPE", urlInfo.getFileType());
        baseExportMap.put("#DREFIELD SNAPSHOTPATH", urlInfo.getSnapshot());
        if (urlInfo.getThumbnailList() != null && urlInfo.getThumbnailList().size() > 0) {
            baseExportMap.put("#DREFIELD INCLUDEIMAGE", "1");
            StringBuffer imageUrl = new StringBuffer();
            StringBuffer imageType = new StringBuffer();
            StringBuffer imageSize = new StringBuffer();
            StringBuffer imageLength = new StringBuffer();
            StringBuffer thumbnail = new StringBuffer();
            StringBuffer newsThumbnail = new StringBuffer();
            urlInfo.getThumbnailList().forEach(imgInfo -> {
                imageUrl.append(imgInfo.getUrl()).append("@@@@@");
                imageType.append(imgInfo.getType()).append("@@@@@");
                imageSize.append(imgInfo.getImageSize()).append("@@@@@");
                imageLength.append(imgInfo.getImageLength()).append("@@@@@");
                thumbnail.append(imgInfo.getThumbnail()).append("@@@@@");
                newsThumbnail.append(imgInfo.getNewsThumbnail()).append("@@@@@");
            });
            baseExportMap.put("#DREFIELD IMAGEURL", imageUrl.toString().substring(0, imageUrl.toString().lastIndexOf("@@@@@")));
            baseExportMap.put("#DREFIELD IMAGETYPE", imageType.toString().substring(0, imageType.toString().lastIndexOf("@@@@@")));
            baseExportMap.put("#DREFIELD IMAGESIZE", imageSize.toString().substring(0, imageSize.toString().lastIndexOf("@@@@@")));
            baseExportMap.put("#DREFIELD IMAGELENGTH", imageLength.toString().substring(0, imageLength.toString().lastIndexOf("@@@@@")));
            baseExportMap.put("#DREFIELD THUMBNAIL", thumbnail.toString().substring(0, thumbnail.toString().lastIndexOf("@@@@@")));
            baseExportMap.put("#DREFIELD NEWSTHUMBNAIL", newsThumbnail.toString().substring(0, newsThumbnail.toString().lastIndexOf("@@@@@")));
        } else {
            baseExportMap.put("#DREFIELD INCLUDEIMAGE", "0");
            baseExportMap.put("#DREFIELD IMAGEURL", "");
            baseExportMap.put("#DREFIELD IMAGETYPE", "");
            baseExportMap.put("#DREFIELD IMAGESIZE", "");
            baseExportMap.put("#DREFIELD IMAGELENGTH", "");
            baseExportMap.put("#DREFIELD THUMBNAIL", "");
            baseExportMap.put("#DREFIELD NEWSTHUMBNAIL", "");
        }
        baseExportMap.put("#DREFIELD DESCRIPTION", "");
        baseExportMap.put("#DREFIELD KEYWORD", "");
        baseExportMap.put("#DREFIELD EMOTION", "-1");
        baseExportMap.put("#DREFIELD GOVTYPE", "");
        baseExportMap.put("#DREFIELD SIZE", String.valueOf(urlInfo.getSize()));

        //任务字段自定义赋值
        List<ExportInfo> exportInfoList = taskInfo.getExportList();
        if (exportInfoList != null && exportInfoList.size() > 0) {
            //只处理类型为0或1的字段
            exportInfoList.forEach(info -> {
                String indexName = info.getIndexName().trim();
                int type = info.getType();
                String doValue = info.getDoValue();
                if ((type == 0 || type == 1)) {
                    if (indexName.equals("DREDATE") || indexName.equals("DRECONTENT") || indexName.equals("DRETITLE") || indexName.equals("DREDBNAME") || indexName.equals("DREREFERENCE")) {
                        baseExportMap.put(indexName, AnalyzeUtils.parserDoValue(doValue, urlInfo.getResultMap()));
                    } else {
                        baseExportMap.put("#DREFIELD " + indexName, AnalyzeUtils.parserDoValue(doValue, urlInfo.getResultMap()));
                    }
                }
            });
        }

        return list;
    }

    /**
     * Expands page templates into URLs. Each array holds a template with a placeholder of the form
     * <%= expression %> containing i, and a range written as "n" or "a-b".
     */
    private List<String> parserPageParamList2UrlList(List<String[]> pageParamList) {
        List<String> urlList = new ArrayList<>();
        if (pageParamList != null && pageParamList.size() > 0) {
            try {
                pageParamList.forEach(pageParamArray -> {
                    if (!CommonUtils.isEmpty(pageParamArray[0]) && !CommonUtils.isEmpty(pageParamArray[1])) {
                        // Only the first placeholder found is evaluated. Its exact text is then
                        // replaced by the value in every place it appears in the template.
                        Pattern pat = Pattern.compile("<%\\s*?=(.*?i.*?)%>", Pattern.CASE_INSENSITIVE);
                        Matcher mat = pat.matcher(pageParamArray[0]);
                        if (mat.find()) {
                            String replaceStr = mat.group();
                            String mathStr = mat.group(1);
                            String[] pageRange = pageParamArray[1].split("-");
                            if (pageRange.length == 1) {
                                // Each "i" character in the expression is replaced by the page
                                // number, and the text is evaluated by mathCompute and cast to
                                // int. Example: expression "i*10" with range "1-3" evaluates
                                // "1*10", "2*10" and "3*10".
                                int pageNum = (int) CommonUtils.mathCompute(mathStr.trim().replace("i", pageRange[0]));
                                urlList.add(pageParamArray[0].replace(replaceStr, String.valueOf(pageNum)));
                            } else if (pageRange.length == 2) {
                                // The range end is inclusive. Non-numeric bounds read as 0, a
                                // start above the end yields nothing, and a range with three or
                                // more parts is ignored.
                                IntStream.range(NumberUtils.toInt(pageRange[0].trim()), NumberUtils.toInt(pageRange[1].trim()) + 1).forEach(pageNum -> {
                                    int pageValue = (int) CommonUtils.mathCompute(mathStr.trim().replace("i", String.valueOf(pageNum)));
                                    urlList.add(pageParamArray[0].replace(replaceStr, String.valueOf(pageValue)));
                                });
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // One failing template stops the whole expansion. URLs already added are still
                // returned.
                logger.error(e.getMessage(), e);
            }
        }
        return urlList;
    }

    /**
     * Splits regex confs into key 0 for type 0 confs and key 1 for all other types. A null or
     * empty list gives an empty map, so the caller's lists stay null.
     */
    private Map<Integer, List<RegexpConf>> getRegexpConfSubList(List<RegexpConf> list) {
        Map<Integer, List<RegexpConf>> resultMap = new HashMap<>();
        if (list != null && list.size() > 0) {
            List<RegexpConf> linkSubList = new ArrayList<>();
            List<RegexpConf> contentSubList = new ArrayList<>();
            list.forEach(regexpConf -> {
                if (regexpConf.getType() == 0) {
                    linkSubList.add(regexpConf);
                } else {
                    contentSubList.add(regexpConf);
                }
            });
            resultMap.put(0, linkSubList);
            resultMap.put(1, contentSubList);
        }
        return resultMap;
    }

    /**
     * Same split as for the regex confs, for XPath confs: key 0 for type 0 and key 1 for every
     * other type. A null or empty list gives an empty map.
     */
    private Map<Integer, List<XpathConf>> getXpathConfSubList(List<XpathConf> list) {
        Map<Integer, List<XpathConf>> resultMap = new HashMap<>();
        if (list != null && list.size() > 0) {
            List<XpathConf> linkSubList = new ArrayList<>();
            List<XpathConf> contentSubList = new ArrayList<>();
            list.forEach(xpathConf -> {
                if (xpathConf.getType() == 0) {
                    linkSubList.add(xpathConf);
                } else {
                    contentSubList.add(xpathConf);
                }
            });
            resultMap.put(0, linkSubList);
            resultMap.put(1, contentSubList);
        }
        return resultMap;
    }
}
