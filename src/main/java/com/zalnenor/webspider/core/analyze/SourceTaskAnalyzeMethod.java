/*
 * Runs one source task from start to finish. acceptTask starts a thread that calls startNewTask.
 * startNewTask registers the task, fills a Bloom filter for de-duplication, and then drives a
 * two-queue crawl loop. Each URL submitted from the first queue runs as an analyzeUrl Callable on
 * a cached thread pool. The loop takes finished results from the completion service, updates the
 * counters, expands list pages into new SourceUrlInfo entries in the second queue, and moves the
 * next URL into the first queue only when the first queue is empty. urlInfo2ExportMap turns
 * finished entries into export maps, which are submitted in batches and once more at the end.
 */
package com.zalnenor.webspider.core.analyze;

import com.alibaba.fastjson.JSONObject;
import com.skjegstad.utils.BloomFilter;
import com.zalnenor.webspider.core.agent.AgentMethod;
import com.zalnenor.webspider.core.common.CommonProperty;
import com.zalnenor.webspider.core.datahandling.DataHandlingMethod;
import com.zalnenor.webspider.core.tools.CommonMethod;
import com.zalnenor.webspider.core.tools.HtmlCleaner;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;
import com.zalnenor.webspider.entity.MetaInfo;
import com.zalnenor.webspider.entity.SourceUrlInfo;
import com.zalnenor.webspider.entity.SpiderSourceTaskInfo;
import com.zalnenor.webspider.entity.Task;
import com.zalnenor.webspider.entity.UrlInfo;
import com.zalnenor.webspider.entity.UrlQueueManager;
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
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton bean. All per-task state lives in local variables of startNewTask, so tasks
 * running on separate threads share only the injected collaborators and the CommonProperty
 * statics.
 */
@Component
public class SourceTaskAnalyzeMethod {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private AgentMethod agentMethod;
	@Autowired
	private DataHandlingMethod dataHandlingMethod;
	@Autowired
	private CommonMethod commonMethod;
	@Autowired
	private HtmlCleaner htmlCleaner;
	/**
	 * Loads a task's stored URLs to fill the Bloom filter, and saves analyzed SourceUrlInfo
	 * records, both from analyzeUrl and for classification 3 list entries.
	 */
	@Autowired
    private MongoMethod mongoMethod;

	/**
	 * Returns at once. True means only that the task and its SpiderSourceTaskInfo were non-null
	 * and were handed to a new thread, not that the crawl succeeded. Each accepted task gets its
	 * own new UrlQueueManager.
	 */
	@SuppressWarnings("unchecked")
	public boolean acceptTask(Task task) {
		if(task != null && task.getSpiderSourceTaskInfo() != null) {
			SpiderSourceTaskInfo stInfo = task.getSpiderSourceTaskInfo();
			logger.info("New Source Task:taskId = " + stInfo.getId() + "   url = " + stInfo.getMainUrl());
			new Thread(
					()->{
						startNewTask(task, new UrlQueueManager());
					}
			).start();
			return true;
		}
		logger.error("新的元搜索任务为null");
		return false;
	}
	
	/**
	 * Runs on the task's own thread. The counters are local ints, while spiderTaskLogMap holds
	 * boxed copies of them. The copies are refreshed before each registerOrUpdateTask call, at the
	 * periodic check and at completion. Without that refresh the registry would keep reporting
	 * stale values.
	 */
	private void startNewTask(Task task, UrlQueueManager urlQueue) {
		SpiderSourceTaskInfo taskInfo = task.getSpiderSourceTaskInfo();
		CommonProperty.CURRENT_SOURCE_TASK_NUM.getAndIncrement();
		logger.info("【元搜索】task start,currentSourceTaskNum=" + CommonProperty.CURRENT_SOURCE_TASK_NUM);
		//统计信息
		int totalUrlNum = 1;
		// totalUrlNum starts at 1 to count the main URL. doneUrlNum sets the pace of the periodic
		// registry update, and doneUrlNum == 0 marks the first accepted result as the main page.
		int doneUrlNum = 0;
		int indexDataNum = 0;
		int mainHtmlCode = 0;
		int urlCountNum = 0;
		int urlNum = 0;
        int errUrlNum = 0;
        int noContentHtmlNum = 0;
        int warnUrlHtmlNum = 0;
        // The keys here must match the ones rewritten inside the loop and at completion, because
        // the map is sent whole with every registration update.
        Map<String, Integer> spiderTaskLogMap = new HashMap<String, Integer>();
        spiderTaskLogMap.put("mainHtmlCode", mainHtmlCode);
        spiderTaskLogMap.put("urlCountNum", urlCountNum);
        spiderTaskLogMap.put("urlNum", urlNum);
        spiderTaskLogMap.put("errUrlNum", errUrlNum);
        spiderTaskLogMap.put("noContentHtmlNum", noContentHtmlNum);
        spiderTaskLogMap.put("warnUrlHtmlNum", warnUrlHtmlNum);
		//生成任务参数
		String url = taskInfo.getMainUrl();
		// Hashing type plus keyword means every task with the same pair gets the same sitecode. It
		// is used for the root and for list-derived entries, and it becomes part of snapshot
		// paths. Pagination entries instead take SITECODE from preinstallMap.
		String sitecode = CommonUtils.md5Hex32(taskInfo.getType() + taskInfo.getKeyword());
		int classification = taskInfo.getClassification();
		// The JSON form of the whole task. It is passed to every register, update and existence
		// check on SOURCE_TASK_REGISTER_MAP for this task.
		JSONObject taskRegisterJO = (JSONObject) JSONObject.toJSON(task);
		
		//分析任务json进行节点注册
		boolean status = AnalyzeUtils.registerOrUpdateTask(taskInfo.getId().trim(), CommonProperty.SOURCE_TASK_REGISTER_MAP, taskRegisterJO, 
				Task.TASK_STATU.RUNNING, System.currentTimeMillis(), totalUrlNum, doneUrlNum, spiderTaskLogMap);
		// If registration fails, the only remaining work is the else branch at the bottom, which
		// undoes the running-task counter increment.
		if(status) {
			//任务排重器初始化
			BloomFilter<String> blf = new BloomFilter<String>(CommonProperty.BLF_FALSE_POSITIVE_PROBABILTY, CommonProperty.BLF_EXPECTED_CAPACITY);
			if(taskInfo.isDupliction()) {
				long start = System.currentTimeMillis();
				// Only stored URLs of this task id that match STATUS_ARRAY and HTTPCODE_ARRAY are
				// loaded. The key/value roles are chosen per classification below.
				Map<String, String> blfMap = mongoMethod.queryUrls(taskInfo.getId(),
                        CommonProperty.STATUS_ARRAY, CommonProperty.HTTPCODE_ARRAY, 1);
				long end = System.currentTimeMillis();
				logger.info("【元搜索】获取排重器--->url数量:" + blfMap.size() + "--->耗时:" + (end - start) +"ms--->taskUrl:" + url);
				if(blfMap != null && blfMap.size() > 0) {
					// The filter must hold the same kind of key that the list-page check tests.
					// For classification 1 the stored values go in unchanged. For other
					// classifications each trimmed key is hashed, matching the
					// md5Hex32(url.trim()) test on meta entries.
					if(classification == 1) {
						blfMap.values().forEach(md5url -> blf.add(md5url));
					} else {
						blfMap.keySet().forEach(key->blf.add(CommonUtils.md5Hex32(key.trim())));
					}
					blfMap.clear();
				}
			} else {
				logger.info("【元搜索】任务排重器状态关闭：taskId=" + taskInfo.getId() + "--->url=" + url);
			}
			try {
				// Set to false only on the abort paths: the task JSON has vanished, or an
				// OutOfMemoryError was reported. That skips the final index submission and the
				// DONE/ERROR update.
				boolean isSuccess = true;
				// Counts polls that returned no result within ANALYZE_TIME_OUT. It is never reset,
				// so its multiples trigger the existence re-check below.
				int timeOutNum = 0;
				List<Map<String, String>> exportResultList = new ArrayList<>();
				// The pool grows with the number of analyses submitted at once. shutdownNow after
				// the loop interrupts any that are still running.
				ExecutorService executorService = Executors.newCachedThreadPool();
				CompletionService<SourceUrlInfo> completionService = new ExecutorCompletionService<>(executorService);
				// Counts resubmissions of a failed classification 1 list page. It also marks a
				// result as a retry, which keeps pagination from being added twice.
				Map<SourceUrlInfo, Integer> useProxyCountMap = new HashMap<SourceUrlInfo, Integer>();
				// Keyed by md5Hex32 of a meta entry's URL. It holds entries built straight from
				// list-page metadata, and a task that ends normally exports them with dbNames[0].
				// Detail results update their real URL here, and for baiduweb, baidu.com detail
				// results are removed.
				Map<String, SourceUrlInfo> sourceListMetaInfoMap = new HashMap<>();
				//构造url实体类
				SourceUrlInfo urlInfo = new SourceUrlInfo();
				urlInfo.setOriginalUrl(url);
				urlInfo.setUrl(url);
				urlInfo.setMd5url(CommonUtils.md5Hex32(url));
				urlInfo.setLinkTitle("");
				urlInfo.setTitle("");
				urlInfo.setTaskId(taskInfo.getId());
				urlInfo.setSitecode(sitecode);
				urlInfo.setDepth(0);
				urlInfo.setpUrl("");
				urlInfo.setParentReference("");
				urlInfo.setRender(0);
				urlInfo.setSource("");
				//将url实体类加入第一队列
				urlQueue.addToFirstUrlQueue(urlInfo);
				taskInfo.getHeaderMap();
				//提交多线程执行首页分析
				completionService.submit(analyzeUrl(urlInfo, taskInfo));
				
				// The loop runs while either queue is non-empty. The first queue holds URLs that
				// were submitted and are waiting for a result. The second queue holds URLs not yet
				// submitted.
				while(true) {
					if(urlQueue.getFirstUrlQueueSize() > 0 || urlQueue.getSecondUrlQueueSize() > 0) {
						//每处理10个url更新任务job中的参数，以便管理端监控。
						if(doneUrlNum%CommonProperty.UPDATE_TASK_INTERVAL_URL_NUM==0) {
							//监测任务json是否存在
							if(!AnalyzeUtils.isTaskJsonExist(taskInfo.getId().trim(), CommonProperty.SOURCE_TASK_REGISTER_MAP, taskRegisterJO)) {
								// If the task's registry entry is gone, the crawl stops and the
								// task is treated as failed. The final index submission and status
								// update are skipped.
								isSuccess = false;
								break;
							}
							// This block runs on every pass in which doneUrlNum is a multiple of
							// the interval, not once per multiple. For example, it repeats each
							// pass while doneUrlNum stays 0 waiting for the root result.
							spiderTaskLogMap.put("mainHtmlCode", mainHtmlCode);
							spiderTaskLogMap.put("urlCountNum", urlCountNum);
							spiderTaskLogMap.put("urlNum", urlNum);
							spiderTaskLogMap.put("errUrlNum", errUrlNum);
							spiderTaskLogMap.put("noContentHtmlNum", noContentHtmlNum);
							spiderTaskLogMap.put("warnUrlHtmlNum", warnUrlHtmlNum);
							AnalyzeUtils.registerOrUpdateTask(taskInfo.getId().trim(), CommonProperty.SOURCE_TASK_REGISTER_MAP, taskRegisterJO, 
									Task.TASK_STATU.RUNNING, System.currentTimeMillis(), totalUrlNum, doneUrlNum, spiderTaskLogMap);
						}
						//分析线程获取5次都没有返回结果，重新检测json是否存在
						if(timeOutNum >= CommonProperty.ANALYZE_TIME_OUT_MAX_NUM && timeOutNum % CommonProperty.ANALYZE_TIME_OUT_MAX_NUM ==0) {
							// Fires when timeOutNum is a positive multiple of the limit. With a
							// limit of 5, that is 5, 10, 15 and so on. It repeats on each pass
							// while timeOutNum stays at such a value.
							logger.error(new StringBuilder().append("【元搜索】获取分析结果超时次数：").append(timeOutNum)
									.append("，已超过上限：").append(CommonProperty.ANALYZE_TIME_OUT_MAX_NUM).toString());
							//监测任务json是否存在
							if(!AnalyzeUtils.isTaskJsonExist(taskInfo.getId().trim(), CommonProperty.SOURCE_TASK_REGISTER_MAP, taskRegisterJO)) {
								isSuccess = false;
								break;
							} else {
								logger.info("【元搜索】任务json仍存在：" + taskInfo.getId().trim() + "--->" + taskRegisterJO);
							}
						}
						//将二队列中的url移到第一队列
						while(urlQueue.getFirstUrlQueueSize() < 1 && urlQueue.getSecondUrlQueueSize() > 0) {
							// Because the condition needs an empty first queue, exactly one URL is
							// moved and submitted per refill. Second-queue URLs are therefore
							// analyzed one after another.
							SourceUrlInfo tempUrlInfo = (SourceUrlInfo) urlQueue.removeFromSecondUrlQueue(0);	
							urlQueue.addToFirstUrlQueue(tempUrlInfo);
							//提交多线程执行相关分析
							completionService.submit(analyzeUrl(tempUrlInfo, taskInfo));
						}
						//若第一队列不为空，则等待分析线程返回结果
						if(urlQueue.getFirstUrlQueueSize() > 0) {
							logger.info("【元搜索】[" + doneUrlNum + "/" + totalUrlNum
									+ "]等待线程返回结果，firstUrlQueueSize：" + urlQueue.getFirstUrlQueueSize() + "，secondUrlQueueSize：" + urlQueue.getSecondUrlQueueSize());
							logger.info("【元搜索】" + urlQueue.getFirstUrlQueue().stream().map(
									info->info.getOriginalUrl()).collect(Collectors.joining(" @@@@@ ", 
											"", "")));
							try {
								// Waits up to ANALYZE_TIME_OUT minutes for any submitted analysis.
								// A null future counts as a timeout and leaves the queues
								// unchanged.
								Future<SourceUrlInfo> future = completionService.poll(CommonProperty.ANALYZE_TIME_OUT, TimeUnit.MINUTES);
								if(future!=null) {
									SourceUrlInfo resultInfo = future.get();
									if(resultInfo != null) {
										//当分析线程耗时过长时，主线程有可能获取不到结果，造成重复分析二队列url数据。
										//此处加一个队列中是否存在的验证条件，如不存在，在不重复进行队列数据分析。
										if(!AnalyzeUtils.isUrlInfoInFirstQueue(urlQueue.getFirstUrlQueue(), resultInfo)) {
											logger.info("【元搜索】运行队列中不存在该url信息实体类，不再进行分析，避免重复计数，taskId:" + resultInfo.getTaskId() + "   url:" + resultInfo.getOriginalUrl());
											// Skipping here also skips the doneUrlNum increment
											// and the sleep.
											continue;
										}
										//记录首页状态码
										if(doneUrlNum == 0) {
											// Only the root is submitted before the first result,
											// so the first accepted result gives the main page's
											// code. That code later decides DONE or ERROR.
											mainHtmlCode = resultInfo.getHttpcode();
										}
										// urlNum counts each accepted result, including
										// resubmitted ones. For example, a classification 1 list
										// page that fails twice and then succeeds adds 3 to
										// urlNum, but leaves errUrlNum at 0, because each retry
										// undoes its increment.
										urlCountNum += resultInfo.getFetchUrlNum();
										urlNum++;
										// These four codes are treated as success throughout this
										// class.
										if(resultInfo.getHttpcode() == 200 || resultInfo.getHttpcode() == 301
												|| resultInfo.getHttpcode() == 302 || resultInfo.getHttpcode() == 307) {
											if(CommonUtils.isEmpty(resultInfo.getResultMap().getOrDefault("CONTENT", ""))) {
												noContentHtmlNum ++;
											}
											// Detail pages always report fetchUrlNum 0, so every
											// successful detail page also raises warnUrlHtmlNum.
											if(resultInfo.getFetchUrlNum() < 10) {
												warnUrlHtmlNum ++;
											}
										} else {
											errUrlNum++;
										}
										//首页分析完成后，将任务中的分页地址加入二队列
										if(doneUrlNum == 0 && resultInfo == urlInfo && !useProxyCountMap.containsKey(resultInfo) && taskInfo.getPageUrlList() != null && taskInfo.getPageUrlList().size() > 0) {
											totalUrlNum = totalUrlNum + taskInfo.getPageUrlList().size();
											taskInfo.getPageUrlList().forEach(pageUrl->{
												SourceUrlInfo pageUrlInfo = new SourceUrlInfo();
												pageUrlInfo.setOriginalUrl(pageUrl.trim());
												pageUrlInfo.setUrl(pageUrl.trim());
												pageUrlInfo.setMd5url(CommonUtils.md5Hex32(pageUrl.trim()));
												pageUrlInfo.setLinkTitle("");
												pageUrlInfo.setTitle("");
												pageUrlInfo.setTaskId(taskInfo.getId());
												// Unlike the root and list-derived entries,
												// pagination uses the preset SITECODE instead of the
												// computed sitecode.
												pageUrlInfo.setSitecode(taskInfo.getPreinstallMap().get("SITECODE"));
												pageUrlInfo.setDepth(0);
												pageUrlInfo.setpUrl("");
												pageUrlInfo.setParentReference("");
												pageUrlInfo.setRender(0);
												pageUrlInfo.setSource("");
												urlQueue.addToSecondUrlQueue(pageUrlInfo);
												blf.add(CommonUtils.md5Hex32(pageUrl.trim()));
											});
										}
										//将完成分析的url移出第一队列
										urlQueue.removeFromFirstUrlQueue(resultInfo);
										// analyzeUrl sets needIndex to 1 only for parsed depth 1
										// detail pages. These are exported with dbNames[1] and
										// flushed every BATCH_INDEX_NUM maps.
										if(resultInfo.getNeedIndex()==1) {
											indexDataNum ++;
											Map<String, String> tempExportMap = urlInfo2ExportMap(resultInfo, taskInfo, taskInfo.getDbNames()[1]);
											if(tempExportMap != null && tempExportMap.size() > 0) {
												exportResultList.add(tempExportMap);
											}
											//将详情页的真实url同步到sourceListMetaInfoMap
											if(sourceListMetaInfoMap.get(CommonUtils.md5Hex32(resultInfo.getOriginalUrl().trim())) != null) {
												sourceListMetaInfoMap.get(CommonUtils.md5Hex32(resultInfo.getOriginalUrl().trim())).setUrl(resultInfo.getUrl());
											}
											if(exportResultList.size() >= CommonProperty.BATCH_INDEX_NUM) {
												AnalyzeUtils.submitIndex(dataHandlingMethod, exportResultList);
												exportResultList.clear();
											}
										} else if(resultInfo.getDepth() == 1) {
											/**
								             * 百度分析时，不要百度的链接
								             */
								            if (taskInfo.getType().trim().equalsIgnoreCase("baiduweb")) {
								                if (DomainUtils.getDomainSite(resultInfo.getUrl()).trim().equals("baidu.com")) {
								                    //从元搜索主数据中移除，不索引
								                    if(sourceListMetaInfoMap.get(CommonUtils.md5Hex32(resultInfo.getOriginalUrl().trim())) != null) {
								                    	sourceListMetaInfoMap.remove(CommonUtils.md5Hex32(resultInfo.getOriginalUrl().trim()));
								                    }
								                }
								            }
										} else if(resultInfo.getDepth() == 0) {
											/************微信状态码未成功，则提交代理继续分析*************/
											if(classification == 1  && resultInfo.getHttpcode() != 200 && 
											        resultInfo.getHttpcode() != 301 && resultInfo.getHttpcode() != 302 && resultInfo.getHttpcode() != 307) {
												int num = useProxyCountMap.getOrDefault(resultInfo, 0);
												if(num < CommonProperty.MAX_USE_PROXY_NUM) {
													num ++;
													urlQueue.addToFirstUrlQueue(resultInfo);
													completionService.submit(analyzeUrl(resultInfo, taskInfo));
													useProxyCountMap.put(resultInfo, num);
													logger.info("【元搜索】使用代理，url:" + resultInfo.getOriginalUrl());
													errUrlNum--;
													continue;
												} else {
													logger.error("【元搜索】列表页" + num + "次使用代理均无法正常获取信息，不再处理，url=" + resultInfo.getUrl());
													continue;
												}
												
											}
											if(resultInfo.getMetaInfoList() != null && resultInfo.getMetaInfoList().size() > 0) {
												for(MetaInfo metaInfo : resultInfo.getMetaInfoList()) {
													// The de-duplication key depends on classification.
													// Classification 1 uses md5Hex32(source + "@@@@@" +
													// title), and the others use md5Hex32(trimmed url).
													// The key is added to the filter only when an entry
													// is actually created below.
													if(AnalyzeUtils.isNotInBlf((classification == 1) ? 
														CommonUtils.md5Hex32(metaInfo.getSource().trim() + "@@@@@" + metaInfo.getTitle().trim()) : CommonUtils.md5Hex32(metaInfo.getUrl().trim()), blf)) {
														//列表页中分析出的新闻来源网址放在otherUrl字段中，这里构建SourceUrlInfo类加入到二队列中用于对此网址进行分析。
														if(!CommonUtils.isEmpty(metaInfo.getOtherUrl())) {
															SourceUrlInfo info = new SourceUrlInfo();
															info.setUrl(metaInfo.getOtherUrl());
															info.setOriginalUrl(metaInfo.getOtherUrl());
															info.setMd5url(CommonUtils.md5Hex32(metaInfo.getOtherUrl()));
															if(classification == 1) {
																info.setMd5url(CommonUtils.md5Hex32(metaInfo.getSource().trim() + "@@@@@" + metaInfo.getTitle().trim()));
															}
															info.setLinkTitle("");
															info.setTitle("");
															info.setTaskId(taskInfo.getId());
															info.setSitecode(sitecode);
															info.setDepth(0);
															info.setpUrl(metaInfo.getUrl());
															// This equals the #DREREFERENCE that
															// urlInfo2ExportMap computes for a
															// non-classification-1 entry with this URL, which
															// links the new entry to that record.
															info.setParentReference(CommonUtils.md5Hex32(taskInfo.getKeyword() + taskInfo.getType() + metaInfo.getUrl()));
															info.setRender(0);
															info.setSource(metaInfo.getSource());
															urlQueue.addToSecondUrlQueue(info);
															blf.add(info.getMd5url());
															totalUrlNum ++;
														}
														// Once totalUrlNum reaches MAX_URL_NUM, no further
														// detail entries are queued or collected for export.
														if(totalUrlNum < CommonProperty.MAX_URL_NUM) {
															SourceUrlInfo newUrlInfo = new SourceUrlInfo();
															newUrlInfo.setUrl(metaInfo.getUrl());
															newUrlInfo.setOriginalUrl(metaInfo.getUrl());
															newUrlInfo.setMd5url(CommonUtils.md5Hex32(metaInfo.getUrl()));
															if(classification == 1) {
																newUrlInfo.setMd5url(CommonUtils.md5Hex32(metaInfo.getSource().trim() + "@@@@@" + metaInfo.getTitle().trim()));
															}
															newUrlInfo.setLinkTitle(metaInfo.getTitle());
															newUrlInfo.setTitle(metaInfo.getTitle());
															newUrlInfo.setTaskId(taskInfo.getId());
															newUrlInfo.setSitecode(sitecode);
															// Always depth 1, a detail page. The parentReference
															// is inherited, so root children keep "" and
															// children of otherUrl pages keep their link.
															newUrlInfo.setDepth(resultInfo.getDepth()+1);
															newUrlInfo.setpUrl(resultInfo.getUrl());
															newUrlInfo.setParentReference(resultInfo.getParentReference());
															newUrlInfo.setRender(0);
															newUrlInfo.setSource(metaInfo.getSource());
															//mongo实时保存百度页面的meta信息
															if(classification == 3) {
																if(newUrlInfo.getTitle().length() > 20) {
																	newUrlInfo.setTitle(newUrlInfo.getTitle().substring(0, 20));
																	newUrlInfo.setLinkTitle(newUrlInfo.getTitle());
																}
																newUrlInfo.setHttpcode(200);
																newUrlInfo.setResponseTime(0);
																newUrlInfo.setDownloadTime(0);
																newUrlInfo.setTotalTime(0);
																newUrlInfo.setSize(0);
																newUrlInfo.setFileType(".html");
																newUrlInfo.setUpdateTime((metaInfo.getDate() > 0) ? 
																		metaInfo.getDate() : System.currentTimeMillis());
																newUrlInfo.setType(2);
																newUrlInfo.setFetchUrlNum(0);
																newUrlInfo.setFetchUrlIndoorNum(0);
																newUrlInfo.setFetchUrlOutdoorNum(0);
																mongoMethod.insertOrUpdateUrlInfo(newUrlInfo);
																blf.add(newUrlInfo.getMd5url());
															} else {
																urlQueue.addToSecondUrlQueue(newUrlInfo);
																blf.add(newUrlInfo.getMd5url());
																totalUrlNum ++;
															}
															//已经分析出detail页面信息，不用再次分析，放入非二队列信息，直接转换。
															SourceUrlInfo info = (SourceUrlInfo) BeanUtils.cloneBean(newUrlInfo);
															Map<String, String> resultMap = new HashMap<>();
															resultMap.put("CONTENT", metaInfo.getContent());
															resultMap.put("SHOWCONTENT", metaInfo.getShowContent());
															resultMap.put("KEYWORD", metaInfo.getKeywords());
															resultMap.put("DESCRIPTION",metaInfo.getDescription());
															resultMap.put("EMOTION", String.valueOf(metaInfo.getEmotion()));
															resultMap.put("NR", metaInfo.getNr());
															resultMap.put("NS", metaInfo.getNs());
															resultMap.put("NT", metaInfo.getNt());
															resultMap.put("SOURCE", metaInfo.getSource());
															resultMap.put("ORIGINAL", String.valueOf(metaInfo.getOriginal()));
															if(metaInfo.getOthers() != null && metaInfo.getOthers().size() > 0) {
																resultMap.putAll(metaInfo.getOthers());
															}
															info.setResultMap(resultMap);
															info.setUpdateTime((metaInfo.getDate() > 0) ? 
																	metaInfo.getDate() : System.currentTimeMillis());
															if(metaInfo.getImgInfos() != null && metaInfo.getImgInfos().size() > 0) {
																info.setThumbnailList(metaInfo.getImgInfos());
															}
															
															// Keyed by the meta URL's hash, so a later entry
															// with the same URL replaces an earlier one.
															sourceListMetaInfoMap.put(CommonUtils.md5Hex32(metaInfo.getUrl()), info);
															if(classification==3) {
																Map<String, String> tempExportMap = urlInfo2ExportMap(info, taskInfo, taskInfo.getDbNames()[1]);
																if(tempExportMap != null && tempExportMap.size() > 0) {
																	exportResultList.add(tempExportMap);
																}
															}

														}
													}
												}
											}
										}
										// Raised only here, after a result is fully handled, never
										// on the skip or resubmit paths.
										doneUrlNum ++;
										//分析完一次后暂停一定时间
										try {
											// Throttles the task by sleeping the task's sleepTime
											// after each handled result. An interruption is only
											// logged, and the loop carries on.
											Thread.sleep(taskInfo.getSleepTime());
										} catch (InterruptedException e) {
											logger.error(e.getMessage(), e);
										}
									}
								} else {
									timeOutNum ++ ;
									logger.error("【元搜索】获取分析子线程结果超时，超时次数：" + timeOutNum);
								}
							} catch (InterruptedException e) {
								logger.error(e.getMessage(), e);
							} catch (ExecutionException e) {
								logger.error(e.getMessage(), e);
								/**若异常是因为内存不够，则程序退出，不再进行后续操作。
								 */
								if(e.getMessage().contains("OutOfMemoryError")) {
									logger.error("【元搜索】线程内存溢出，强制退出：" + url);
									isSuccess = false;
									break;
								}
							}
						}
					} else {
						break;
					}
				}
				// Runs on both normal and aborted exit. Results of interrupted analyses are
				// discarded.
				executorService.shutdownNow();
				/**
                 * 判断线程是否正常分析
                 */
                if (isSuccess) {
                    //分析已完成，则发送索引
                    sourceListMetaInfoMap.forEach((key, sourceInfo) -> {
                    	Map<String, String> exportMap = urlInfo2ExportMap(sourceInfo, taskInfo, taskInfo.getDbNames()[0]);
                    	if(exportMap != null && exportMap.size() > 0) {
                    		exportResultList.add(exportMap);
                    	}
                    });
                    if(exportResultList.size() > 0) {
                        AnalyzeUtils.submitIndex(dataHandlingMethod, exportResultList);
                    }
                    //更新task信息
                    spiderTaskLogMap.put("mainHtmlCode", mainHtmlCode);
                    spiderTaskLogMap.put("urlCountNum", urlCountNum);
                    spiderTaskLogMap.put("urlNum", urlNum);
                    spiderTaskLogMap.put("errUrlNum", errUrlNum);
                    spiderTaskLogMap.put("noContentHtmlNum", noContentHtmlNum);
                    spiderTaskLogMap.put("warnUrlHtmlNum", warnUrlHtmlNum);
                    // The final status depends only on the main page's code. A task whose main
                    // page failed is marked ERROR even if other pages succeeded.
                    if(mainHtmlCode == 200 || mainHtmlCode == 301 || mainHtmlCode == 302 || mainHtmlCode ==  307) {
                        AnalyzeUtils.registerOrUpdateTask(taskInfo.getId().trim(), CommonProperty.SOURCE_TASK_REGISTER_MAP, taskRegisterJO, 
                            Task.TASK_STATU.DONE, System.currentTimeMillis(), totalUrlNum, doneUrlNum, spiderTaskLogMap);
                    } else {
                        AnalyzeUtils.registerOrUpdateTask(taskInfo.getId().trim(), CommonProperty.SOURCE_TASK_REGISTER_MAP, taskRegisterJO, 
                            Task.TASK_STATU.ERROR, System.currentTimeMillis(), totalUrlNum, doneUrlNum, spiderTaskLogMap);
                    }
                    logger.info("【元搜索】task finish:" + taskInfo.getId() + "--->totalUrlNum:" + totalUrlNum +  "--->doneUrlNum:" + 
                            doneUrlNum + "--->indexDataNum:" + indexDataNum);
                } else {
                    // Analyses still running were interrupted by shutdownNow above.
                    urlQueue.getFirstUrlQueue().clear();
                    // On this path, exportResultList entries not yet flushed are dropped, and the
                    // registry entry gets no final status.
                    urlQueue.getSecondUrlQueue().clear();
                    logger.error("【元搜索】任务异常终止，taskId:" + taskInfo.getId());
                }
			} catch(Exception e) {
				// An unexpected exception ends the task without a final status update. The finally
				// block still decrements the running-task counter.
				logger.error(e.getMessage(), e);
			} finally{
				CommonProperty.CURRENT_SOURCE_TASK_NUM.getAndDecrement();
			}
		} else {
			// Balances the increment at the start of startNewTask, since the try/finally below was
			// never entered.
			CommonProperty.CURRENT_SOURCE_TASK_NUM.getAndDecrement();
			logger.info("【元搜索】任务taskinfo临时节点注册失败，taskId：" + taskInfo.getId() + "   url：" + url);
		}
		logger.info("【元搜索】task end,currentSourceTaskNum=" + CommonProperty.CURRENT_SOURCE_TASK_NUM);
	}
	
	/**
	 * The Callable changes the given urlInfo in place and returns that same object. The loop
	 * depends on this identity for the root check, the first-queue membership test and the
	 * removal. The Callable is wrapped by AnalyzeUtils.returnOnFailure, with urlInfo as the
	 * fallback argument.
	 */
	private Callable<SourceUrlInfo> analyzeUrl(SourceUrlInfo urlInfo, SpiderSourceTaskInfo taskInfo) {
		Callable<SourceUrlInfo> analyzeTask = ()->{
			if(urlInfo != null) {
				// With no agent parameters, urlInfo comes back unchanged, with no httpcode set and
				// nothing saved.
				AgentPara para = AnalyzeUtils.createAgentPara(urlInfo, taskInfo);
				if(para != null) {
					AgentResponse agentResponse = agentMethod.getAgentResponse(para, true);
					if(agentResponse != null) {
						try {
							logger.info(agentResponse.getInUrl());
							logger.info(agentResponse.getRealUrl());
							logger.info(agentResponse.getHttpcode()+"");
							logger.info(agentResponse.getResponseTime()+"");
							logger.info(agentResponse.getDownloadTime()+"");
							logger.info(agentResponse.getTotalTime()+"");
							logger.info(agentResponse.getFileType());
							logger.info(agentResponse.getCharset());

							// The real URL after redirects replaces url. For classification 1,
							// md5url stays the source/title key that the Bloom filter uses.
							if(!CommonUtils.isEmpty(agentResponse.getRealUrl())) {
								urlInfo.setUrl(agentResponse.getRealUrl());
								if(taskInfo.getClassification() != 1) {
									urlInfo.setMd5url(CommonUtils.md5Hex32(agentResponse.getRealUrl()));
								}
							}
							urlInfo.setHttpcode(agentResponse.getHttpcode());
							urlInfo.setResponseTime((int)agentResponse.getResponseTime());
							urlInfo.setDownloadTime((int)agentResponse.getDownloadTime());
							urlInfo.setTotalTime((int)agentResponse.getTotalTime());
							urlInfo.setFileType(agentResponse.getFileType());
							/**
				             * 百度分析时，不要百度的链接
				             */
				            if (taskInfo.getType().trim().equalsIgnoreCase("baiduweb")) {
				                if (urlInfo.getDepth() == 1) {
				                    if (DomainUtils.getDomainSite(urlInfo.getUrl()).trim().equals("baidu.com")) {
				                    	logger.info("【元搜索】百度网页任务，百度域名链接不处理："+urlInfo.getUrl());
				                    	urlInfo.setNeedIndex(0);
				                    	urlInfo.setIsDeal(0);
				                    	return urlInfo;
				                    }
				                }
				            }
				            if(agentResponse.getHttpcode() != 200 && agentResponse.getHttpcode() != 301
				                    && agentResponse.getHttpcode() != 302 && agentResponse.getHttpcode() != 307) {
				                urlInfo.setNeedIndex(0);
				                return urlInfo;
				            }
				            // Only .html, .htm and .json bodies are parsed. For other file types
				            // the fetch data is recorded but needIndex is not set here.
				            if(".html".equals(agentResponse.getFileType()) || ".htm".equals(agentResponse.getFileType()) 
				                    || ".json".equals(agentResponse.getFileType())) {
				                String html = "";
				                if(agentResponse.getContent() != null && agentResponse.getContent().length > 0) {
				                    // An unknown charset name makes this constructor throw. The
				                    // outer catch then sets isDeal to 0.
				                    html = new String(agentResponse.getContent(), agentResponse.getCharset());
				                }
				                if (!CommonUtils.isEmpty(html)) {
				                    if (CommonProperty.snapshotEnable == 1) {//是否保存快照
				                        //原始html文本标准化处理
				                        String cleanHtml = html;
				                        if (!".json".equals(agentResponse.getFileType())) {
				                            boolean isRelaxed = false;
				                            cleanHtml = htmlCleaner.standardizingHtml(html, urlInfo.getUrl(),isRelaxed);
				                        }
				                        // For example, sitecode "ab", taskId "t1" and md5url "cd"
				                        // give snapshotDir + "source/ab/t1/cd.html". List pages
				                        // get an extra "_" + current millis suffix, so repeated
				                        // fetches of a list page each keep their own file.
				                        String snapshotPath = CommonProperty.snapshotDir + "source/" +  
				                                urlInfo.getSitecode() + "/" + urlInfo.getTaskId() + "/" + urlInfo.getMd5url() + ".html";
				                        if(urlInfo.getDepth()==0) {
				                            snapshotPath = CommonProperty.snapshotDir + "source/" + 
				                                    urlInfo.getSitecode() + "/" + urlInfo.getTaskId() + "/" + urlInfo.getMd5url() + "_" + System.currentTimeMillis() + ".html";
				                        }
				                        try {
				                            // A failed write is only logged, and the path is still
				                            // recorded as the snapshot.
				                            FileUtils.write(new File(snapshotPath), cleanHtml, agentResponse.getCharset());
				                        } catch(Exception e) {
				                            logger.error("保存快照失败，snapshotPath：" + snapshotPath);
				                            logger.error(e.getMessage(), e);
				                        }
				                        urlInfo.setSnapshot(snapshotPath);
				                    }
				                    long start = System.currentTimeMillis();
				                    // depth==0为列表页，解析出meta列表；depth==1为详情页，解析出详情信息
				                    if (urlInfo.getDepth() == 0) {
				                    	List<MetaInfo> metaInfoList;
				                    	if (taskInfo.getClassification() == 5) {
					                        metaInfoList = commonMethod.zhihuMetaList(html, urlInfo.getUrl());
				                    	} else  {
				                    		metaInfoList = commonMethod.getMetaList(html, urlInfo.getUrl(), taskInfo.getSourceTemplate());
				                    	}
				                        // fetchUrlNum is the meta entry count. It feeds
				                        // urlCountNum and the below-10 warning in the loop.
				                        urlInfo.setMetaInfoList(metaInfoList);
				                        urlInfo.setNeedIndex(0);
				                        urlInfo.setType(3);
				                        urlInfo.setFetchUrlNum((urlInfo.getMetaInfoList() == null) ? 0 : urlInfo.getMetaInfoList().size());
				                        urlInfo.setFetchUrlIndoorNum(0);
				                        urlInfo.setFetchUrlOutdoorNum(0);
				                    } else if (urlInfo.getDepth() == 1) {
				                    	MetaInfo metaInfo ;
				                    	if (taskInfo.getClassification() == 5) {
				                            metaInfo = commonMethod.zhihuMetaDetails(html, urlInfo.getUrl());
				                    	} else  {
				                    		metaInfo = commonMethod.getMetaDetails(html, urlInfo.getUrl());
				                    	}
				                        // Uses the same keys as the list-derived resultMap in
				                        // startNewTask, and urlInfo2ExportMap reads them with
				                        // defaults.
				                        Map<String, String> resultMap = new HashMap<>();
				                        resultMap.put("CONTENT", metaInfo.getContent());
				                        resultMap.put("SHOWCONTENT", metaInfo.getShowContent());
				                        resultMap.put("KEYWORD", metaInfo.getKeywords());
				                        resultMap.put("DESCRIPTION",metaInfo.getDescription());
				                        resultMap.put("EMOTION", String.valueOf(metaInfo.getEmotion()));
				                        resultMap.put("NR", metaInfo.getNr());
				                        resultMap.put("NS", metaInfo.getNs());
				                        resultMap.put("NT", metaInfo.getNt());
				                        resultMap.put("SOURCE", metaInfo.getSource());
				                        resultMap.put("ORIGINAL", String.valueOf(metaInfo.getOriginal()));
				                        if(metaInfo.getOthers() != null && metaInfo.getOthers().size() > 0) {
				                            resultMap.putAll(metaInfo.getOthers());
				                        }
				                        urlInfo.setResultMap(resultMap);
				                        // A date of zero or less falls back to now. The export
				                        // divides it into seconds.
				                        urlInfo.setUpdateTime((metaInfo.getDate() > 0) ? 
				                                metaInfo.getDate() : System.currentTimeMillis());
				                        if(metaInfo.getImgInfos() != null && metaInfo.getImgInfos().size() > 0) {
				                            urlInfo.setThumbnailList(metaInfo.getImgInfos());
				                        }
				                        urlInfo.setNeedIndex(1);
				                        urlInfo.setType(2);
				                        urlInfo.setFetchUrlNum(0);
				                        urlInfo.setFetchUrlIndoorNum(0);
				                        urlInfo.setFetchUrlOutdoorNum(0);
				                    }
				                    long end = System.currentTimeMillis();
				                    logger.info("【元搜索】commonParserService耗时：" + (end - start) + "ms");
				                } else {
				                    logger.error("【元搜索】agent返回页面源码为空：" + urlInfo.getOriginalUrl());
				                    urlInfo.setIsDeal(0);
				                }
				            }
						} catch(Exception e) {
							urlInfo.setIsDeal(0);
							logger.error(e.getMessage(), e);
						} finally{
							//mongo保存解析结果，针对于urlInfo中的url与原地址不同的，再添加一条
							mongoMethod.insertOrUpdateUrlInfo(urlInfo);
							if(!urlInfo.getOriginalUrl().trim().equals(urlInfo.getUrl().trim())) {
								UrlInfo ui = (UrlInfo) BeanUtils.cloneBean(urlInfo);
								ui.setUrl(urlInfo.getOriginalUrl());
								ui.setMd5url(CommonUtils.md5Hex32(ui.getUrl()));
								mongoMethod.insertOrUpdateUrlInfo(ui);
							}
						}
					} else {
						logger.error("【元搜索】agentResponse为null：url--->" + urlInfo.getOriginalUrl());
					}
				} 
			}
			// Also reached when urlInfo or agentResponse is null, which returns the entry without
			// saving it.
			return urlInfo;
		};
		return AnalyzeUtils.returnOnFailure(analyzeTask, urlInfo);
	}

	/**
	 * Builds the ordered field map for indexing. LinkedHashMap keeps the fields in insertion
	 * order. A null urlInfo yields an empty map, and every caller skips empty maps.
	 */
	private static Map<String, String> urlInfo2ExportMap(SourceUrlInfo urlInfo, SpiderSourceTaskInfo taskInfo, String dbName){
        Map<String, String> exportMap = new LinkedHashMap<>();
        if(urlInfo != null) {
        	exportMap.put("#DREFIELD TASKID", taskInfo.getId());
            exportMap.put("#DREDBNAME", dbName);
            // Classification 1 hashes keyword + type + source + "@@@@@" + title. Others hash
            // keyword + type + url, so keyword "k", type "t" and url "u" give md5Hex32("ktu").
            if(taskInfo.getClassification() == 1) {
            	exportMap.put("#DREREFERENCE", CommonUtils.md5Hex32(taskInfo.getKeyword() + taskInfo.getType() + urlInfo.getSource().trim() + "@@@@@" + urlInfo.getTitle().trim()));
                exportMap.put("#DREFIELD MD5URL", CommonUtils.md5Hex32(urlInfo.getSource().trim() + "@@@@@" + urlInfo.getTitle().trim()));
            } else {
            	 exportMap.put("#DREREFERENCE", CommonUtils.md5Hex32(taskInfo.getKeyword() + taskInfo.getType() + urlInfo.getUrl()));
                 exportMap.put("#DREFIELD MD5URL", CommonUtils.md5Hex32(urlInfo.getUrl()));
            }
            // updateTime is in milliseconds, so dividing by 1000 gives seconds.
            exportMap.put("#DREDATE", String.valueOf(urlInfo.getUpdateTime()/1000));
            exportMap.put("#DRECONTENT", urlInfo.getResultMap().getOrDefault("CONTENT", ""));
            exportMap.put("#DREFIELD SHOWCONTENT", urlInfo.getResultMap().getOrDefault("SHOWCONTENT", ""));
            exportMap.put("#DREFIELD URL", urlInfo.getUrl());
            if(taskInfo.getClassification() == 1) {
            	 exportMap.put("#DREFIELD URL", "");
            }
            // DRETITLE and MD5TITLE use the parsed title, while DRETITLEO keeps the raw one.
            String dreTitle = AnalyzeUtils.parserTitle(urlInfo.getTitle());
            exportMap.put("#DRETITLE", dreTitle);
            exportMap.put("#DREFIELD DRETITLEO", urlInfo.getTitle());
            exportMap.put("#DREFIELD MD5TITLE", CommonUtils.md5Hex32(dreTitle));
            exportMap.put("#DREFIELD SEARCHWORD", taskInfo.getKeyword());
            exportMap.put("#DREFIELD SEARCHTYPE", taskInfo.getType());
            // MAIN is 1 for top-level entries and 0 when a parentReference links the entry to
            // another record.
            exportMap.put("#DREFIELD MAIN", "1");
            if(!CommonUtils.isEmpty(urlInfo.getParentReference())) {
            	exportMap.put("#DREFIELD MAIN", "0");
            }
            exportMap.put("#DREFIELD PARENTREFERENCE", urlInfo.getParentReference());
            
            exportMap.put("#DREFIELD LINKTITLE", urlInfo.getLinkTitle());
            String domainSite = DomainUtils.getDomainSite(urlInfo.getUrl());
            exportMap.put("#DREFIELD DOMAINSITE", domainSite);
            String domainSiteName = "";
            // The site name is chosen in this order: a fixed label for classifications 1, 2 and 3,
            // then the entry's source, then the DOMAIN_SITE_NAME_MAP lookup, then the bare domain.
            if (taskInfo.getClassification() == 1) {
                domainSiteName = "微信";
            } else if (taskInfo.getClassification() == 2) {
                domainSiteName = "微博";
            } else if (taskInfo.getClassification() == 3) {
                domainSiteName = "百度贴吧";
            } else if (!CommonUtils.isEmpty(urlInfo.getSource())) {
            	domainSiteName = urlInfo.getSource();
            } else {
            	domainSiteName = CommonProperty.DOMAIN_SITE_NAME_MAP.getOrDefault(domainSite, "");
                if(CommonUtils.isEmpty(domainSiteName)) {
                	domainSiteName = domainSite;
                }
            }
            exportMap.put("#DREFIELD DOMAINSITENAME", domainSiteName);
            exportMap.put("#DREFIELD SITE", DomainUtils.getSites(urlInfo.getUrl()));
            exportMap.put("#DREFIELD SPIDERTIME", String.valueOf(System.currentTimeMillis()/1000));
            exportMap.put("#DREFIELD LANGUAGETYPE", "chineseUTF8");
            exportMap.put("#DREFIELD AUTHURL", "0");
            exportMap.put("#DREFIELD FILETYPE", urlInfo.getFileType());
            exportMap.put("#DREFIELD SNAPSHOTPATH", urlInfo.getSnapshot());
            // Each image field is joined with "@@@@@", and the trailing separator is cut at its
            // last occurrence. For example, images "a" and "b" build "a@@@@@b@@@@@", which becomes
            // "a@@@@@b".
            if(urlInfo.getThumbnailList() != null && urlInfo.getThumbnailList().size() > 0) {
            	exportMap.put("#DREFIELD INCLUDEIMAGE", "1");
                StringBuffer imageUrl = new StringBuffer();
                StringBuffer imageType = new StringBuffer();
                StringBuffer imageSize = new StringBuffer();
                StringBuffer imageLength = new StringBuffer();
                StringBuffer thumbnail = new StringBuffer();
                StringBuffer newsThumbnail = new StringBuffer();
                urlInfo.getThumbnailList().forEach(imgInfo->{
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
            // Missing values default to empty, except EMOTION, which defaults to "0", and
            // ORIGINAL, which defaults to "1".
            exportMap.put("#DREFIELD DESCRIPTION", urlInfo.getResultMap().getOrDefault("DESCRIPTION", ""));
            exportMap.put("#DREFIELD KEYWORD", urlInfo.getResultMap().getOrDefault("KEYWORD",""));
            exportMap.put("#DREFIELD EMOTION", urlInfo.getResultMap()
                    .getOrDefault("EMOTION", "0"));
            exportMap.put("#DREFIELD SIZE", String.valueOf(urlInfo.getSize()));
            // DateFormatUtils.format uses the JVM default time zone, so the day, month and year
            // strings follow the server's zone.
            exportMap.put("#DREFIELD DAYTIMESTR", DateFormatUtils.format(urlInfo.getUpdateTime(), "yyyy-MM-dd"));
            exportMap.put("#DREFIELD MONTHTIMESTR", DateFormatUtils.format(urlInfo.getUpdateTime(), "yyyy-MM"));
            exportMap.put("#DREFIELD YEARTIMESTR", DateFormatUtils.format(urlInfo.getUpdateTime(), "yyyy"));

            exportMap.put("#DREFIELD NR", urlInfo.getResultMap()
                    .getOrDefault("NR", ""));
            exportMap.put("#DREFIELD NS", urlInfo.getResultMap()
                    .getOrDefault("NS", ""));
            exportMap.put("#DREFIELD NT", urlInfo.getResultMap()
                    .getOrDefault("NT", ""));
            exportMap.put("#DREFIELD SOURCE", urlInfo.getResultMap()
                    .getOrDefault("SOURCE", ""));
            exportMap.put("#DREFIELD ORIGINAL", urlInfo.getResultMap()
                    .getOrDefault("ORIGINAL", "1"));
            // Preset fields C1 to C6 default to empty, and C7 to C9 default to "0".
            exportMap.put("#DREFIELD C1", taskInfo.getPreinstallMap().getOrDefault("C1", ""));
            exportMap.put("#DREFIELD C2", taskInfo.getPreinstallMap().getOrDefault("C2", ""));
            exportMap.put("#DREFIELD C3", taskInfo.getPreinstallMap().getOrDefault("C3", ""));
            exportMap.put("#DREFIELD C4", taskInfo.getPreinstallMap().getOrDefault("C4", ""));
            exportMap.put("#DREFIELD C5", taskInfo.getPreinstallMap().getOrDefault("C5", ""));
            exportMap.put("#DREFIELD C6", taskInfo.getPreinstallMap().getOrDefault("C6", ""));
            exportMap.put("#DREFIELD C7", taskInfo.getPreinstallMap().getOrDefault("C7", "0"));
            exportMap.put("#DREFIELD C8", taskInfo.getPreinstallMap().getOrDefault("C8", "0"));
            exportMap.put("#DREFIELD C9", taskInfo.getPreinstallMap().getOrDefault("C9", "0"));
        }
        return exportMap;
    }
}
