/*
 * Loads one URL in headless Chrome through Selenium and packs the rendered page into an
 * AgentResponse. getResponse starts a private chromedriver service and builds the browser options,
 * including an optional HTTP proxy and header entries passed as command-line arguments. It then
 * loads the page under a page-load timeout and encodes the DOM source with the charset that
 * getCharset reads from meta tags. Browser and service are torn down in finally, so calls share no
 * state.
 */
package com.zalnenor.webspider.core.renderagent.renderclient;

import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.UnexpectedAlertBehaviour;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

public class RenderClient {
	private static Logger logger = Logger.getLogger(RenderClient.class);

	private long timeout;

	public RenderClient(long timeout) {
		this.timeout = timeout;
	}


	public AgentResponse getResponse(AgentPara agentPara, String chromedriver) throws Exception {
		
		AgentResponse response = new AgentResponse();
		// Each call owns its own driver process on a free port, and the finally block stops it
		// even if start or page load fails.
		ChromeDriverService chromeService = new ChromeDriverService.Builder().usingDriverExecutable(new File(chromedriver)).usingAnyFreePort().build();
		WebDriver webDriver = null;
		
		try {
			String url = agentPara.getUrl();
			chromeService.start();

			ChromeOptions options = new ChromeOptions();
			options.addArguments("--incognito");
			options.addArguments("--disable-gpu");
			options.addArguments("--no-sandbox");
			Map<String, Object> prefs = new HashMap<String, Object>();
			prefs.put("profile.managed_default_content_settings.images", 2);
			options.setExperimentalOption("prefs", prefs);
			options.setHeadless(true);
			options.setCapability("unexpectedAlertBehaviour", UnexpectedAlertBehaviour.ACCEPT);
			if (agentPara.isIsproxy()) {
				Proxy proxy = new Proxy();
				proxy.setHttpProxy(agentPara.getProxyIp() + ":" + agentPara.getProxyPort());
				options.setCapability("proxy", proxy);
			}
			
			//header entries are passed as browser arguments unless autoLogin is set
			Map<String, String> headMap = agentPara.getHeaderMap();
			// headMap must be non-null; when autoLogin is not "true" that entry is passed too,
			// e.g. {"--lang":"en","autoLogin":"false"} adds the arguments --lang=en and
			// autoLogin=false.
			if (!"true".equals(headMap.get("autoLogin"))) {
				headMap.forEach((k,v) -> options.addArguments(k + "=" + v));
			}

			webDriver = new ChromeDriver(chromeService, options);
			// Timeout is in milliseconds; a slower load makes get throw TimeoutException, which
			// RenderAgentMethod maps to httpcode -9.
			webDriver.manage().timeouts().pageLoadTimeout(timeout, TimeUnit.MILLISECONDS);

			webDriver.get(url);
			String pageSource = webDriver.getPageSource();
			String finalUrl = webDriver.getCurrentUrl();
			response.setRealUrl(finalUrl);
			if (pageSource != null) {
				String charset = getCharset(webDriver);
				response.setCharset(charset);
				// A charset name the JVM does not know makes getBytes throw, and that exception
				// propagates after cleanup.
				byte[] body = pageSource.getBytes(charset);
				response.setContent(body);

				response.setHttpcode(200);
			} else {
				response.setContent("".getBytes());
				response.setHttpcode(-9);
			}

		} finally {
			if(webDriver!=null)
				webDriver.quit();
			chromeService.stop();
		}
		return response;
	}

	/**
	 * The first meta tag with a non-empty charset attribute wins. Otherwise a content value is
	 * split on an ASCII or full-width semicolon and its second part is read as key=value, so
	 * "text/html; charset=gbk" gives "gbk", with the value left untrimmed.
	 */
	private static String getCharset(WebDriver webDriver) {
		String charset = "utf-8";

		List<WebElement> metas = webDriver.findElements(By.tagName("meta"));

		for (WebElement meta : metas) {
			charset = meta.getAttribute("charset");
			if (StringUtils.isNotEmpty(charset)) {
				break;
			} else {
				String content = meta.getAttribute("content");
				if (content == null) {
					continue;
				}
				String[] contentParts = content.split("[;；]");
				if (contentParts.length < 2) {
					continue;
				}
				String[] keyValue = contentParts[1].split("=");
				if (keyValue.length >= 2 && "charset".equalsIgnoreCase(keyValue[0].trim())) {
					charset = keyValue[1];
					break;
				}
			}
		}
		// charset is overwritten for each tag, so a loop that ends without a match leaves it null
		// or empty and falls back here.
		if(StringUtils.isEmpty(charset)) {
			charset = "utf-8";
		}
		return charset;
	}

}
