/*
 * Spring component that renders a page in headless Chrome through a new RenderClient per call,
 * passing the chromedriver path injected from system.webdriver.chromedriver.
 */
package com.zalnenor.webspider.core.renderagent;

import com.zalnenor.webspider.core.renderagent.renderclient.RenderClient;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;

import org.openqa.selenium.TimeoutException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RenderAgentMethod {
	private static Logger logger = LoggerFactory.getLogger(RenderAgentMethod.class);

	
	@Value("${system.webdriver.chromedriver}")
	private String chromedriver;
	
		/**
		 * Never throws: a Selenium TimeoutException yields an empty response with httpcode -9 and
		 * no log, while any other exception is logged and yields -7; a null timeout fails unboxing
		 * in the RenderClient constructor and lands in the -7 branch.
		 */
		public AgentResponse getRenderResponse(AgentPara agentPara,Long timeout) {
			AgentResponse agentResponse = null;
			
			try {
				agentResponse = new RenderClient(timeout).getResponse(agentPara, chromedriver);
			} catch(TimeoutException e){
				agentResponse = new AgentResponse();
				agentResponse.setHttpcode(-9);
				
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				agentResponse = new AgentResponse();
				agentResponse.setHttpcode(-7);
			}
			return agentResponse;
		}
	
}
