/*
 * Renders an HTML analysis page for one URL. The source is fetched either with the plain HTTP
 * agent or with the rendering agent, chosen by renderid. The page text is passed to
 * CommonMethod.getToolsInfo, and the raw HTML, the URL, the pretty-printed tools info and the HTTP
 * status are placed in the model for the htmlcode view.
 */
package com.zalnenor.webspider.controller;

import com.alibaba.fastjson.JSON;
import com.zalnenor.webspider.core.agent.AgentMethod;
import com.zalnenor.webspider.core.renderagent.RenderAgentMethod;
import com.zalnenor.webspider.core.tools.CommonMethod;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;
import com.zalnenor.webspider.entity.ToolsInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * URL分析controller
 */
@Controller
@RequestMapping("/urlAnalyse")
@Transactional
public class UrlAnalyseController {

    @Autowired
    private AgentMethod agentMethod;

    @Autowired
    private CommonMethod commonMethod;

    @Autowired
    private RenderAgentMethod renderAgentMethod;

    @RequestMapping
    public String index() {
        return "main/spider/urlanalyse/index";
    }

    @RequestMapping("/getHtml")
    public String getHtml(String url, String renderid, ModelMap map) {
        String html = "";
        AgentPara ap = new AgentPara();
        ap.setUrl(url);
        AgentResponse response = null;
        try {
            // NumberUtils.toInt yields 0 for null or non-numeric input, so the plain agent is the
            // default; 1 selects the render agent with a 20 000 ms timeout, and any other value
            // fetches nothing.
            if (NumberUtils.toInt(renderid) == 0) {
                response = agentMethod.getAgentResponse(ap, true);
                html = new String(response.getContent(), response.getCharset());
            } else if (NumberUtils.toInt(renderid) == 1) {
                response = renderAgentMethod.getRenderResponse(ap, 20 * 1000L);
                html = new String(response.getContent(), response.getCharset());
            }
            ToolsInfo toolsInfo = new ToolsInfo();
            // Tool analysis runs only when HTML was obtained; otherwise an empty ToolsInfo is
            // serialized and a placeholder message replaces the HTML.
            if (StringUtils.isNotEmpty(html)) {
                toolsInfo = commonMethod.getToolsInfo(url, html, true, true, "政府", "URL分析");
                map.put("html", html);
            } else {
                map.put("html", "HTML源代码为空");
            }
            map.put("url", url);
            map.put("toolsInfo", JSON.toJSONString(toolsInfo, true));
            // -7 is reported when no fetch was attempted, matching the code AgentMethod uses for
            // general failures.
            map.put("httpcode", response != null ? response.getHttpcode() : -7);
        } catch (Exception e) {
            // On an exception the same view is still returned, with whatever attributes were set
            // before the failure.
            e.printStackTrace();
        }
        return "main/spider/urlanalyse/htmlcode";
    }
}
