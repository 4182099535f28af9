/*
 * Performs one HTTP GET through the shared OkHttpClient and turns fetch failures into
 * AgentResponse objects carrying a negative status. Callers read httpcode rather than catching
 * exceptions.
 */
package com.zalnenor.webspider.core.agent;

import com.zalnenor.webspider.core.agent.okhttpclient.OkHttpGet;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;

import java.net.SocketTimeoutException;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AgentMethod {

    private static Logger logger = LoggerFactory.getLogger(AgentMethod.class);

    @Autowired
    private OkHttpClient okHttpClient;

    /**
     * @param para
     * @param returnContent 获取实体内容
     */
    public AgentResponse getAgentResponse(AgentPara para, boolean returnContent) {
        try {
            // A fresh OkHttpGet wraps the shared client on every call, so only the client is
            // reused between requests.
            OkHttpGet webHttpClient = new OkHttpGet(okHttpClient);
            return webHttpClient.getAgentResponse(para, returnContent);
        } catch (SocketTimeoutException e) {
            AgentResponse response = new AgentResponse();
            response.setHttpcode(-9);
            logger.error(e.getMessage());
            return response;
        } catch (Exception e) {
            AgentResponse response = new AgentResponse();
            response.setHttpcode(-7);
            logger.error(e.getMessage());
            return response;
        }
    }
}
