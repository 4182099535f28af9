/*
 * Static helpers for a crawler: they build fetch parameters for one URL, keep a shared task
 * registry map up to date, decide which found links to keep, check a Bloom filter for visited
 * URLs, clean titles, expand placeholders, wrap analysis callables and load plugin classes from a
 * jar path. Link checks run in a fixed chain: isNeedRetain calls isInNoCrawlType, then
 * isNeedFilteredUrls, then a crawl-scope test, then linkFilterByUrlOrAnchorText. The public static
 * regex strings are read and compiled on every call, so reassigning them changes later results.
 * The two type lists are built once when the class loads, so reassigning noCrawlType or
 * attachmentTypeStr afterwards does not change them.
 */
package com.zalnenor.webspider.util;

import com.alibaba.fastjson.JSONObject;
import com.skjegstad.utils.BloomFilter;
import com.zalnenor.webspider.core.datahandling.DataHandlingMethod;
import com.zalnenor.webspider.core.tools.CommonMethod;
import com.zalnenor.webspider.core.tools.PlusMethod;
import com.zalnenor.webspider.core.tools.TemplateParser;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.SpiderCommonTaskInfo;
import com.zalnenor.webspider.entity.SpiderSourceTaskInfo;
import com.zalnenor.webspider.entity.Task;
import com.zalnenor.webspider.entity.UrlInfo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyzeUtils {
	private static Logger logger =LoggerFactory.getLogger(AnalyzeUtils.class);
	//最大可抓取文件长度(字节)，10M=10485760字节
	private static final int MAX_FILE_LENGTH = 10485760;
	//过滤部分指定格式的url
	public static String filterUrlRegex = ".*?(login|print|vote|comment|download)\\.[^/]+$|http(s)?://wza\\.|[\\./]?big5[\\./]?";
	//过滤部分指定格式的锚文本
	public static String filterLinkTitleRegex = "(更多|more|详情).*?[<>]{2,}|[<>]{2,}.*?(更多|more|详情)";
	//不抓取的类型
	public static String noCrawlType = ".flv;.mp3;.mp4;.avi;.rmvb;.rm;.wmv;.3gp;.mkv;.mpeg;.bin;.download;.file;.jpg;.gif;.png;.swf";
	//不抓取的类型列表，后缀须与其中一项相同
	public static final List<String> NO_CRAWL_TYPES = Arrays.asList(noCrawlType.split(";"));
	//附件类型
	public static String attachmentTypeStr = ".doc;.docx;.xls;.xlsx;.pdf;.txt;.ppt;.pptx;.zip;.rar";
	//附件类型列表，后缀须与其中一项相同
	public static final List<String> ATTACHMENT_TYPES = Arrays.asList(attachmentTypeStr.split(";"));
	/**
	 * 生成AgentPara对象：根据输入Url和任务信息设置访问参数
	 * @param urlInfo 当前要访问的url
	 * @param taskInfo 指定的任务信息
	 * @return AgentPara 根据指定的url对应生成的特定的AgentPara对象
	 */	
	public static AgentPara createAgentPara(UrlInfo urlInfo,Object taskInfo) {
		// Stays null when either argument is null, so callers get null both for missing input and
		// for a failed build.
		AgentPara para=null;
		try {
			if(urlInfo !=null && taskInfo !=null) {
				para=new AgentPara();
				//设置要访问的url
				para.setUrl(urlInfo.getUrl());
				//设置最大可抓取文件长度
				para.setFileLength(MAX_FILE_LENGTH);
				// Only SpiderCommonTaskInfo carries proxy settings; a SpiderSourceTaskInfo gets
				// headers only, and any other type gets a para with just the URL and length limit.
				if(taskInfo instanceof SpiderCommonTaskInfo){
					SpiderCommonTaskInfo commonTaskInfo=(SpiderCommonTaskInfo) taskInfo;
					//设置是否使用代理
					para.setIsproxy(commonTaskInfo.isUseProxy());
					//设置代理IP
					para.setProxyIp(commonTaskInfo.getProxyHost());
					//设置代理Port
					para.setProxyPort(commonTaskInfo.getProxyPort());
					//设置HeaderMap
					para.setHeaderMap(commonTaskInfo.getHeaderMap());
				}else if(taskInfo instanceof SpiderSourceTaskInfo){
					SpiderSourceTaskInfo sourceTaskInfo=(SpiderSourceTaskInfo) taskInfo;
					//设置HeaderMap
					para.setHeaderMap(sourceTaskInfo.getHeaderMap());
				}
			}
		}catch(Exception e) {
			// Any exception discards the half-filled para, matching the null returned for missing
			// input.
			para=null;
			logger.error(e.getMessage(),e);
		}
		return para;
	}
	
	/**
	 * 注册或更新任务：设置任务的各项统计数据并放入任务注册Map
	 * @return true=成功/false=失败
	 */
	public static boolean registerOrUpdateTask(String taskId,Map<String,JSONObject> taskRegisterMap,JSONObject taskRegisterJO,Task.TASK_STATU status,long lastModify,int totalUrlNum,int doneUrlNum, Map<String, Integer> spiderTaskLogMap){
		// Writes the counters into the caller's JSONObject in place, then stores that same object
		// under taskId, replacing any earlier entry. Log-map keys are written after the four fixed
		// keys, so a log key named "status" or "doneUrlNum" overwrites the fixed value.
		try{
			//构建待缓存的任务对象，并设置任务的各项统计数据
			taskRegisterJO.put("status", status);
			taskRegisterJO.put("lastModify", lastModify);
			taskRegisterJO.put("totalUrlNum", totalUrlNum);
			taskRegisterJO.put("doneUrlNum", doneUrlNum);
			if(spiderTaskLogMap!=null&&spiderTaskLogMap.size()>0){
				spiderTaskLogMap.forEach((key,value)->taskRegisterJO.put(key,value));
			}
			taskRegisterMap.put(taskId, taskRegisterJO);
			return true;
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			return false;
		}
	}
	
	/**
	 * 判断任务注册Map中taskId对应的对象是否就是指定的任务对象（同一引用）
	 * @return true=是同一对象/false=不是
	 */
	public static boolean isTaskJsonExist(String taskId,Map<String,JSONObject> taskRegisterMap,JSONObject taskRegisterJO){
		boolean isTaskJsonExist=false;
		try{
			// Compares references, not contents: a missing taskId yields a fresh JSONObject that
			// can never be == taskRegisterJO, and an equal-content copy also gives false. A null
			// map throws, which is caught and gives false.
			if(taskRegisterMap.getOrDefault(taskId,new JSONObject())==taskRegisterJO){
				isTaskJsonExist=true;
			}
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return isTaskJsonExist;
	}
    
	/**
	 * 判断链接文本是否是有效字符
	 * @param linkTitle 待判断的链接文本
	 * @return true=是有效字符/false=无效字符
	 */
	public static boolean isLinkTitleValid(String linkTitle){
		// Empty text, trimmed text of 4 characters or fewer, and text matching
		// filterLinkTitleRegex are all invalid. For example "更多>>" has length 4 and fails the
		// length test, and "查看详情>>" (length 6) matches "详情" followed by two angle brackets.
		boolean isLinkTitleValid=true;
		if(!CommonUtils.isEmpty(linkTitle)){
			try{
				linkTitle=linkTitle.trim();
				if(linkTitle.length()<=4){
					return false;
				}else{
					Pattern pat=Pattern.compile(filterLinkTitleRegex,Pattern.CASE_INSENSITIVE);
					Matcher mat=pat.matcher(linkTitle);
					// The loop body returns at once, so this acts as a single find: one match
					// anywhere rejects the title.
					while(mat.find()){
						return false;
					}
					
				}
			}catch(Exception e){
				logger.error(e.getMessage(),e);
				return false;
			}
		}else{
			return false;
		}
		return isLinkTitleValid;
	}
	
	/**
	 * 判断URL中是否包含在指定的不抓取的类型中
	 * @param url
	 * @return true 包含在指定的不抓取的类型中/false 不包含在指定的不抓取的类型中
	 */
	public static boolean isInNoCrawlType(String url){
		boolean isInNoCrawlType=false;
		if(!CommonUtils.isEmpty(url)){
			try{
				// Takes everything from the last dot, so "a.com/v/clip.MP4" gives ".MP4",
				// lowercased to ".mp4", which is listed. "x.mp4?id=1" gives ".mp4?id=1" and is not
				// listed. A URL with no dot makes substring(-1) throw, which is caught and gives
				// false.
				String type=url.substring(url.lastIndexOf("."));
				if(!CommonUtils.isEmpty(type)){
					// The extension must equal one entry of the ";"-joined list.
					if(NO_CRAWL_TYPES.contains(type.trim().toLowerCase())){
						return true;
					}
				}
			}catch(Exception e){
				logger.error(e.getMessage(),e);
				return false;
			}
		}
		return isInNoCrawlType;
	}
	
	/**
	 * 判断URL中是否过滤掉部分指定格式的url,如过滤:login、print等
	 * @param url 待判断的链接URL
	 * @return true=是无效URL需要过滤/false=是有效URL无需过滤
	 */
	public static boolean isNeedFilteredUrls(String url){
		boolean isNeedFilteredUrls=false;
		if(!CommonUtils.isEmpty(url)){
			try{
				url=url.trim();
				// find() searches anywhere in the URL. The first alternative needs a last path
				// segment like "login.jsp", so ".../user/login.jsp" is filtered but
				// ".../login/index" is not. The second matches hosts beginning "wza." after the
				// scheme, and the third matches any "big5" because its surrounding characters are
				// optional.
				Pattern pat=Pattern.compile(filterUrlRegex,Pattern.CASE_INSENSITIVE);
				Matcher mat=pat.matcher(url);
				if(mat.find()){
					isNeedFilteredUrls=true;
					logger.info("过滤URL: "+url);
				}
			}catch(Exception e){
				logger.error(e.getMessage(),e);
				return false;
			}
		}
		return isNeedFilteredUrls;
	}

	/**
	 * 判断是否是需要保留的Url
	 * @param entry 待判断的Url
	 * @param taskInfo 指定的任务信息
	 * @return true=要保留的Url/false=不是要保留的Url 
	 */
	public static boolean isNeedRetain(Map.Entry<String, String> entry, SpiderCommonTaskInfo taskInfo) {
		// The type and pattern checks see a lowercased key, but the scope checks below use the key
		// as given. A crules value outside 0–3 skips the scope test and keeps needRetain true, so
		// such links pass after only the first two checks.
		boolean needRetain=true;
		//不可抓取格式的url需要被过滤掉
		if(AnalyzeUtils.isInNoCrawlType(entry.getKey().toLowerCase())){
			return false;
		}
		//部分格式的url需要被过滤掉
		if(AnalyzeUtils.isNeedFilteredUrls(entry.getKey().toLowerCase())){
			return false;
		}
		//根据抓取策略规则：0=整该网址/1=整个网站/2=全网抓取/3=按照栏目抓取
		int crules=taskInfo.getCrules();
		// Rule 0 compares DomainSite values and rule 1 WebSite values exactly; rule 2 has no scope
		// test and goes straight to the keyword filters.
		if(0==crules){
			//判断当前url的DomainSite与任务的是否相同，不同就过滤
			if(DomainUtils.getDomainSite(entry.getKey()).equals(taskInfo.getDomainSite())){
				//根据具体的url和anchorText及其他条件进行过滤,判断某个url是否是需要保留的url
				needRetain=linkFilterByUrlOrAnchorText(entry,taskInfo);
			}else{
				//判断某个url是否是不需要保留的url
				needRetain=false;
			}
		}else if(1==crules){
			//判断当前url的WebSite与任务的是否相同，不同就过滤掉
			if(DomainUtils.getWebSite(entry.getKey()).equals(taskInfo.getWebSite())){
				//根据具体的url和anchorText及其他条件进行过滤,判断某个url是否是需要保留的url
				needRetain=linkFilterByUrlOrAnchorText(entry,taskInfo);
			}else{
				//判断某个url是否是不需要保留的url
				needRetain=false;
			}
		}else if(2==crules){
			//根据具体的url和anchorText及其他条件进行过滤,判断某个url是否是需要保留的url
			needRetain=linkFilterByUrlOrAnchorText(entry,taskInfo);
		}else if(3==crules){
			// Rule 3 is a substring test, so any URL catalog name containing the task's catalog
			// name passes.
			if(DomainUtils.getCatalogName(entry.getKey()).contains(taskInfo.getCatalogName())){
				//根据具体的url和anchorText及其他条件进行过滤,判断某个url是否是需要保留的url
				needRetain=linkFilterByUrlOrAnchorText(entry,taskInfo);
			}else{
				//判断某个url是否是不需要保留的url
				needRetain=false;
			}
		}
		return needRetain;
	}
	
	/**
	 * 根据具体的url和anchorText及其他条件进行过滤,判断某个url是否是需要保留的url
	 * @param entry 待筛选的Url
	 * @param taskInfo 指定的任务信息
	 * @return true=要保留的Url/false=不是要保留的Url，需要被过滤掉
	 */
	public static boolean linkFilterByUrlOrAnchorText(Map.Entry<String, String> entry,SpiderCommonTaskInfo taskInfo){
		// Runs up to four stages in a fixed order: URL include, URL exclude, anchor include,
		// anchor exclude. A stage runs only when its config string is non-empty, and any stage can
		// return false at once. Every stage starts with needRetain true, because a stage that
		// leaves it false returns before the next. A null key or value throws NullPointerException
		// from trim, which is not caught here.
		boolean needRetain=true;
		String url=entry.getKey().trim();// HTML文件"a href"属性值url
		String anchorText=entry.getValue().trim();// HTML文件"a href"值包含的文本
		// A URL that is empty after trimming skips every stage and is kept.
		if(!CommonUtils.isEmpty(url)){
			//进行URL关键词包含筛选
			if(!CommonUtils.isEmpty(taskInfo.getUrlIncluding())){
				// Keywords are separated by "@@@". A config of only "@@@" splits to an empty array
				// and the stage is skipped. In "a@@@@@@b" the middle keyword is empty, and an
				// empty keyword or regex matches every URL.
				String[] keywords=taskInfo.getUrlIncluding().split("@@@");
				if(keywords!=null&&keywords.length>0){
					//正则表达匹配
					if(taskInfo.isUrlIncRegexp()){
						Pattern pat;
						Matcher mat;
						for(String regex:keywords){
							//判断大小写
							if(taskInfo.isUrlIncCase()){
								pat=Pattern.compile(regex);
							}else{
								pat=Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
							}
							mat=pat.matcher(url);
							//包含全部关键词的才保留
							if(taskInfo.isUrlIncAnd()){
								//需要包含指定的部分子串：本次正则没有匹配到就说明url不需要保留，就过滤掉
								if(!mat.find()){
									return false;
								}
								
							}else{
								//需要包含指定的部分子串：本次正则匹配到了就说明url需要保留
								if(mat.find()){
									needRetain=true;
									break;
								}
								needRetain=false;
							}
						}
					
					}else{
						//不使用正则表达匹配
						for(String keyword:keywords){
							boolean contains;
							//判断大小写
							if(taskInfo.isUrlIncCase()){
								contains=url.contains(keyword);
							}else{
								// Case-insensitive matching lowercases both the URL and the
								// keyword; the regex branch uses CASE_INSENSITIVE instead.
								contains=url.toLowerCase().contains(keyword.toLowerCase());
							}
							
							//包含全部关键词的才保留
							if(taskInfo.isUrlIncAnd()){
								//需要包含指定的部分子串：本次循环没有找到指定的部分子串就说明url不需要保留，就过滤掉
								if(!contains){
									return false;
								}
								
							}else{
								//需要包含指定的部分子串：本次循环找到了指定的部分子串就说明url需要保留
								if(contains){
									needRetain=true;
									break;
								}
								needRetain=false;
							}
					     }
					}
					logger.info(anchorText+"--->"+url);
					logger.info("UrlIncluding:"+taskInfo.getUrlIncluding()+"--->UrlIncRegexp:"+taskInfo.isUrlIncRegexp()+"--->UrlIncCase:"+taskInfo.isUrlIncCase()
					+"--->UrlIncAnd:"+taskInfo.isUrlIncAnd()+"--->needRetain:"+needRetain);
					// Reached only in the non-And mode when no keyword matched; And mode has
					// already returned on failure.
					if(!needRetain){
						return needRetain;
					}
				}
			}
			
			//进行URL关键词排除筛选
			if(!CommonUtils.isEmpty(taskInfo.getUrlExcluding())){
				String[] keywords=taskInfo.getUrlExcluding().split("@@@");
				if(keywords!=null&&keywords.length>0){
					//正则表达匹配
					if(taskInfo.isUrlExcRegexp()){
						Pattern pat;
						Matcher mat;
						for(String regex:keywords){
							//判断大小写
							if(taskInfo.isUrlExcCase()){
								pat=Pattern.compile(regex);
							}else{
								pat=Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
							}
							mat=pat.matcher(url);
							//每个关键词单独进行排除判断
							if(taskInfo.isUrlExcAnd()){
								//需要排除指定的部分子串：本次正则匹配到了就说明url需要排除，就过滤掉
								if(mat.find()){
									return false;
								}
								
							}else{
								//需要排除指定的部分子串：本次正则没有匹配到就说明url需要保留
								if(!mat.find()){
									needRetain=true;
									break;
								}
								needRetain=false;
							}
						}
						
					}else{
						//不使用正则表达匹配
						for(String keyword:keywords){
							boolean contains;
							//判断大小写
							if(taskInfo.isUrlExcCase()){
								contains=url.contains(keyword);
							}else{
								contains=url.toLowerCase().contains(keyword.toLowerCase());
							}  
							
							//每个关键词单独进行排除判断
							if(taskInfo.isUrlExcAnd()){
								//需要排除指定的部分子串：本次循环找到了指定的部分子串就说明url需要排除，要过滤掉
								if(contains){
									return false;
								}
								
							}else{
								//需要排除指定的部分子串：本次循环没有找到指定的部分子串就说明url需要保留
								if(!contains){
									needRetain=true;
									break;
								}
								needRetain=false;
							}
						}
					}
					logger.info(anchorText+"--->"+url);
					logger.info("UrlExcluding:"+taskInfo.getUrlExcluding()+"--->UrlExcRegexp:"+taskInfo.isUrlExcRegexp()+"--->UrlExcCase:"+taskInfo.isUrlExcCase()
					+"--->UrlExcAnd:"+taskInfo.isUrlExcAnd()+"--->needRetain:"+needRetain);
					if(!needRetain){
						return needRetain;
					}
				}
			}
			
			//进行锚文本关键词包含筛选
			if(!CommonUtils.isEmpty(taskInfo.getAnchorTxtIncluding())){
				String[] keywords=taskInfo.getAnchorTxtIncluding().split("@@@");
				if(keywords!=null&&keywords.length>0){
					//正则表达匹配
					if(taskInfo.isAnchorTxtIncRegexp()){
						Pattern pat;
						Matcher mat;
						for(String regex:keywords){
							//判断大小写
							if(taskInfo.isAnchorTxtIncCase()){
								pat=Pattern.compile(regex);
							}else{
								pat=Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
							}
							// The anchor-text stages repeat the URL logic, but they match against
							// the trimmed entry value instead of the URL.
							mat=pat.matcher(anchorText);
							//包含全部关键词的才保留
							if(taskInfo.isAnchorTxtIncAnd()){
								//需要包含指定的部分子串：本次正则没有匹配到就说明anchorText不需要保留，就过滤掉
								if(!mat.find()){
									return false;
								}
								
							}else{
								//需要包含指定的部分子串：本次正则匹配到了就说明anchorText需要保留
								if(mat.find()){
									needRetain=true;
									break;
								}
								needRetain=false;
							}
						}
						
					}else{
						//不使用正则表达匹配
						for(String keyword:keywords){
							boolean contains;
							//判断大小写
							if(taskInfo.isAnchorTxtIncCase()){
								contains=anchorText.contains(keyword);
							}else{
								contains=anchorText.toLowerCase().contains(keyword.toLowerCase());
							}  
							
							//包含全部关键词的才保留
							if(taskInfo.isAnchorTxtIncAnd()){
								//需要包含指定的部分子串：本次循环没有找到指定的部分子串就说明anchorText不需要保留，就过滤掉
								if(!contains){
									return false;
								}
								
							}else{
								//需要包含指定的部分子串：本次循环找到了指定的部分子串就说明anchorText需要保留
								if(contains){
									needRetain=true;
									break;
								}
								needRetain=false;
							}
					    }
					}
					logger.info(anchorText+"--->"+url);
					logger.info("AnchorTxtIncluding:"+taskInfo.getAnchorTxtIncluding()+"--->AnchorTxtIncRegexp:"+taskInfo.isAnchorTxtIncRegexp()
					+"--->AnchorTxtIncCase:"+taskInfo.isAnchorTxtIncCase()+"--->AnchorTxtIncAnd:"+taskInfo.isAnchorTxtIncAnd()+"--->needRetain:"+needRetain);
					if(!needRetain){
						return needRetain;
					}
				}
			}
			
			//进行锚文本关键词排除筛选
			if(!CommonUtils.isEmpty(taskInfo.getAnchorTxtExcluding())){
				String[] keywords=taskInfo.getAnchorTxtExcluding().split("@@@");
				if(keywords!=null&&keywords.length>0){
					//正则表达匹配
					if(taskInfo.isAnchorTxtExcRegexp()){
						Pattern pat;
						Matcher mat;
						for(String regex:keywords){
							//判断大小写
							if(taskInfo.isAnchorTxtExcCase()){
								pat=Pattern.compile(regex);
							}else{
								pat=Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
							}
							mat=pat.matcher(anchorText);
							//每个关键词单独进行排除判断
							if(taskInfo.isAnchorTxtExcAnd()){
								//需要排除指定的部分子串：本次正则匹配到了就说明anchorText需要排除，就过滤掉
								if(mat.find()){
									return false;
								}
								
							}else{
								//需要排除指定的部分子串：本次正则没有匹配到就说明anchorText需要保留
								if(!mat.find()){
									needRetain=true;
									break;
								}
								needRetain=false;
							}
						}
					}else{
						//不使用正则表达匹配
						for(String keyword:keywords){
							boolean contains;
							//判断大小写
							if(taskInfo.isAnchorTxtExcCase()){
								contains=anchorText.contains(keyword);
							}else{
								contains=anchorText.toLowerCase().contains(keyword.toLowerCase());
							} 
							
							//每个关键词单独进行排除判断
							if(taskInfo.isAnchorTxtExcAnd()){
								//需要排除指定的部分子串：本次循环找到了指定的部分子串就说明anchorText需要排除，要过滤掉
								if(contains){
									return false;
								}
								
							}else{
								//需要排除指定的部分子串：本次循环没有找到指定的部分子串就说明anchorText需要保留
								if(!contains){
									needRetain=true;
									break;
								}
								needRetain=false;
							}
						}
					}
					logger.info(anchorText+"--->"+url);
					logger.info("AnchorTxtExcluding:"+taskInfo.getAnchorTxtExcluding()+"--->AnchorTxtExcRegexp:"+taskInfo.isAnchorTxtExcRegexp()
					+"--->AnchorTxtExcCase:"+taskInfo.isAnchorTxtExcCase()+"--->AnchorTxtExcAnd:"+taskInfo.isAnchorTxtExcAnd()+"--->needRetain:"+needRetain);
					if(!needRetain){
						return needRetain;
					}
				}
			}
		}
		// True here means every configured stage passed, or none was configured.
		return needRetain;
	}
	
	/**
	 * 判断某个Url是否已经访问过(查布隆过滤器)
	 * @param md5url 当前已经转化为MD5值的URL
	 * @param blf 布隆过滤器
	 * @return  true=不在布隆过滤器中/false=已经在布隆过滤器中 
	 */
	public static boolean isNotInBlf(String md5url,BloomFilter<String> blf){
		// An empty digest counts as already seen, so the caller will not crawl it. The filter is
		// only read here; adding the digest is left to the caller. A null filter throws uncaught.
		boolean notInBlf=true;
		if(CommonUtils.isEmpty(md5url)){
			return false;
		}
		if(blf.contains(md5url)){
			notInBlf=false;
		}
		return notInBlf;
	}
	
	/**
	 * 提交导出结果到索引
	 * @return true=提交成功/false=提交失败或结果为空
	 */
	public static boolean submitIndex(DataHandlingMethod dataHandlingMethod, List<Map<String,String>> exportResultList) {
		logger.info("============submitIndex begin===========");
		boolean status=false;
		// A null or empty list returns false without calling intoIndex; an exception from
		// intoIndex is logged and also gives false.
		if(exportResultList!=null&&exportResultList.size()>0){
			try{
				status=dataHandlingMethod.intoIndex(exportResultList);
			}catch(Exception e){
				status=false;
				logger.error(e.getMessage(),e);
			}
		}
		logger.info("============submitIndex end===========");
		return status;
	}
	
	/**
	 *  解析Title
	 * @param title 标题字符串
	 * @return 返回处理后的标题字符串
	 */
	public static String parserTitle(String title){
		// Null or empty input is returned unchanged.
		String result=title;
		if(!CommonUtils.isEmpty(title)){
			// Tags are removed first; if punctuation were stripped first, the removed brackets
			// would leave tag names such as "b" in the text.
			result=result.replaceAll("<[^>]*?>"," ").trim();
			// "&nbsp;" is replaced before the punctuation pass, which also strips "&" and ";" and
			// would otherwise leave "nbsp" behind.
			result=result.replace("&nbsp;"," ").trim();
			// The (?!-) lookahead keeps hyphens out of the \pP class. For example "<b>Hello</b>,
			// world!" becomes "Hello , world!" after the earlier steps, then "Hello   world" here,
			// then "Hello world" once spaces are collapsed.
			result=result.replaceAll("(?!-)\\pP|[…&%￥#@*\\\\：:;；　，/。？！?`·!《》=、【】,.\\[\\]<>\"'{}()（）\\|“‘”’]"," ").trim();//去除了“-”，可保留“-”
			result=result.replaceAll("\r\n"," ").trim();
			result=result.replaceAll("\\s{2,}"," ").trim();
			// Cuts to 80 characters after collapsing, so a long title keeps as much wording as
			// possible.
			if(result.length()>80){
				result=result.substring(0,80);
			}
		}
		return result;
	}
	
	/**
	 * 解析doValue：[@{常量}@]替换为常量本身，[@key@]替换为map中key对应的值
	 * @param doValue
	 * @param map
	 * @return
	 */
	public static String parserDoValue(String doValue,Map<String,String> map){
		String result=doValue;
		if(!CommonUtils.isEmpty(doValue)){
			// The non-greedy group makes "[@a@][@b@]" two placeholders rather than one.
			String regex="\\[@(.*?)@\\]";
			Pattern pat=Pattern.compile(regex);
			Matcher mat=pat.matcher(doValue);
			// Matches are found in the original doValue, but each replacement applies to every
			// copy in result. For example "[@{abc}@]-[@id@]" with id=7 in the map gives "abc-7".
			while(mat.find()){
				// Trimmed braces mark a constant: the text between the first character and the
				// last "}" is inserted.
				if(mat.group(1).trim().startsWith("{") && mat.group(1).trim().endsWith("}")){
					result=result.replace(mat.group(),mat.group(1).trim().substring(1,mat.group(1).trim().lastIndexOf("}")));
				}else{
					// The lookup uses the untrimmed key, so "[@ id @]" looks up " id ". A missing
					// key becomes "", and a null map throws uncaught.
					result=result.replace(mat.group(),map.getOrDefault(mat.group(1), ""));	
				}
			}
		}
		return result;
	}
	
	/**
	 * 分析线程：task抛出异常时记录日志并返回urlInfo，主线程仍可将该url移出第一队列
	 * @param task 分析任务
	 * @param urlInfo 该任务分析的url信息
	 * @return 不抛出Exception的分析任务
	 */
	public static <T> Callable<T> returnOnFailure(Callable<T> task, T urlInfo){
		// The task runs only when the wrapper is called. An Exception is logged and the fallback
		// value returned, so Future.get yields that value instead of throwing ExecutionException;
		// Errors still propagate.
		return ()->{
			try{
				return task.call();
			}catch(Exception e){
				logger.error(e.getMessage(),e);
				return urlInfo;
			}
		};
	}
	
	/**
	 * 判断UrlInfo是否在第一队列中，如果在则已经访问过此url了，就不需要重复访问了
	 * @param firstUrlQueue 第一队列
	 * @param urlInfo 待判断是否在firstUrlQueue里面出现过的UrlInfo对象
	 * @return true:在 or false:不在    
	 */
	public static boolean isUrlInfoInFirstQueue(List<UrlInfo> firstUrlQueue,UrlInfo urlInfo){
		boolean status = false;
		// A null or empty queue, or a null urlInfo, gives false. Otherwise it scans the queue in
		// order using UrlInfo.equals.
		if(firstUrlQueue!=null&&firstUrlQueue.size()>0&&urlInfo!=null){
			for(UrlInfo info:firstUrlQueue){
				if(info.equals(urlInfo)){
					status = true;
					break;
				}
			}
		}
		return status;
	}
	
	/**
	 * 获取附件类型链接的标题，以";"分隔
	 * @param urlAndTitleMaps
	 * @return
	 */
	public static String getAttachmentNames(Map<Integer,LinkedHashMap<String,String>> urlAndTitleMaps){
		String attachmentNames="";
		if(urlAndTitleMaps!=null && urlAndTitleMaps.size()>0){
			try{
				// Flattens every inner map in the outer map's iteration order, keeps entries whose
				// URL extension is in ATTACHMENT_TYPES, cleans each title with parserTitle and
				// joins them with ";". A key with no dot throws inside the stream, and the catch
				// then returns "" for the whole result.
				attachmentNames=urlAndTitleMaps.entrySet().stream().flatMap(entry->entry.getValue().entrySet()
						.stream()).filter(entry->ATTACHMENT_TYPES.contains(entry.getKey().substring(entry.getKey()
						.lastIndexOf(".")).trim().toLowerCase())).map(entry->parserTitle(entry.getValue()))
						.collect(Collectors.joining(";", "", ""));
			}catch(Exception e){
				logger.error(e.getMessage(),e);
			}
		}
		return attachmentNames;
	}
	
	/**
	 * 获取插件中的 com.zalnenor.webspider.plugins.tools.CommonMethod 类
	 * @param pluginsPath 插件路径
	 * @return com.zalnenor.webspider.plugins.tools.CommonMethod 类 或 null
	 */
	public static CommonMethod getPluginsCommonMethod(String pluginsPath){
		CommonMethod commonMethod=null;
		try{
		    if(!StringUtils.isEmpty(pluginsPath)){
		    	File file= new File(pluginsPath.trim());
		    	if(file.exists()){
		    		URL url=file.toURI().toURL();
		    		// Each call creates a new loader whose parent is the context loader. With
		    		// Java's parent-first delegation, a class of the same name already visible to
		    		// the parent is loaded from there instead of from the jar.
		    		ClassLoader loader=new URLClassLoader(new URL[]{url},Thread.currentThread().getContextClassLoader());
		    		Class<?> cls=loader.loadClass("com.zalnenor.webspider.plugins.tools.CommonMethod");
		    		// Needs a public no-arg constructor. A missing class, a failed constructor or
		    		// a failed cast is caught and gives null.
		    		commonMethod=(CommonMethod)cls.newInstance();
		    	}else{
		    		logger.error("插件jar文件不存在，"+pluginsPath);
		    	}
		    }else{
		    	logger.error("插件路径为空");
		    }
		}catch(Exception e){
			commonMethod=null;
			logger.error(e.getMessage(),e);
		}
	    return commonMethod;
	}
	
	/**
	 * 获取插件中的 com.zalnenor.webspider.plugins.tools.TemplateParser 类
	 * @param pluginsPath 插件路径
	 * @return com.zalnenor.webspider.plugins.tools.TemplateParser 类 或 null
	 */
	public static TemplateParser getPluginsTemplateParser(String pluginsPath){
		TemplateParser templateParser=null;
		try{
		    if(!StringUtils.isEmpty(pluginsPath)){
		    	File file= new File(pluginsPath.trim());
		    	if(file.exists()){
		    		URL url=file.toURI().toURL();
		    		// Same loading steps as getPluginsCommonMethod but for TemplateParser. Each
		    		// call yields an instance from a separate loader.
		    		ClassLoader loader=new URLClassLoader(new URL[]{url},Thread.currentThread().getContextClassLoader());
		    		Class<?> cls=loader.loadClass("com.zalnenor.webspider.plugins.tools.TemplateParser");
		    		templateParser=(TemplateParser)cls.newInstance();
		    	}else{
		    		logger.error("插件jar文件不存在，"+pluginsPath);
		    	}
		    }else{
		    	logger.error("插件路径为空");
		    }
		}catch(Exception e){
			templateParser=null;
			logger.error(e.getMessage(),e);
		}
	    return templateParser;
	}
	
	/**
	 * 获取插件中的 com.zalnenor.webspider.plugins.tools.PlusMethod 类
	 * @param pluginsPath 插件路径
	 * @return com.zalnenor.webspider.plugins.tools.PlusMethod 类 或 null
	 */
	public static PlusMethod getPluginsPlusMethod(String pluginsPath){
		PlusMethod plusMethod=null;
		try{
		    if(!StringUtils.isEmpty(pluginsPath)){
		    	File file= new File(pluginsPath.trim());
		    	if(file.exists()){
		    		URL url=file.toURI().toURL();
		    		ClassLoader loader=new URLClassLoader(new URL[]{url},Thread.currentThread().getContextClassLoader());
		    		// Same loading steps again, for PlusMethod. An empty path or missing file is
		    		// logged and gives null.
		    		Class<?> cls=loader.loadClass("com.zalnenor.webspider.plugins.tools.PlusMethod");
		    		plusMethod=(PlusMethod)cls.newInstance();
		    	}else{
		    		logger.error("插件jar文件不存在，"+pluginsPath);
		    	}
		    }else{
		    	logger.error("插件路径为空");
		    }
		}catch(Exception e){
			plusMethod=null;
			logger.error(e.getMessage(),e);
		}
	    return plusMethod;
	}
}
