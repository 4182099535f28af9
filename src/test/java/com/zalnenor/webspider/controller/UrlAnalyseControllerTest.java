package com.zalnenor.webspider.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zalnenor.webspider.ContextTestBase;
import com.zalnenor.webspider.core.tools.CommonMethodTest;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

/**
 * URL分析页面显示文章页的智能提取结果。
 */
public class UrlAnalyseControllerTest extends ContextTestBase {

    @Test
    public void getHtmlShowsToolsInfoOfArticle() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = CommonMethodTest.ARTICLE.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, Object> model = mvc.perform(get("/urlAnalyse/getHtml").param("url", base + "/news/2024/0102.html").param("renderid", "0"))
                    .andReturn().getModelAndView().getModel();
            JSONObject toolsInfo = JSON.parseObject((String) model.get("toolsInfo"));
            assertEquals("北京市召开防汛工作会议", toolsInfo.getString("title"));
            assertTrue(toolsInfo.getString("content").contains("北京市市长张伟主持召开市政府常务会议"));
            assertFalse(toolsInfo.getString("content").contains("新闻中心栏目"));
            JSONObject links = toolsInfo.getJSONObject("urlAndTitleMap");
            assertEquals("新闻中心栏目", links.getJSONObject("1").getString(base + "/news/"));
            assertEquals("友情链接其他网站", links.getJSONObject("0").getString("http://www.other.org/"));
            assertTrue(toolsInfo.getString("keyWords").contains("张伟"));
            assertTrue(toolsInfo.getString("nr").contains("张伟"));
            assertTrue(toolsInfo.getString("ns").contains("北京市"));
        } finally {
            server.stop(0);
        }
    }
}
