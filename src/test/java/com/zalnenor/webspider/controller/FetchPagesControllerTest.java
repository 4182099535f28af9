/*
 * Starts a JDK HttpServer on a free loopback port once for the class and drives the URL-analysis
 * and extract endpoints through MockMvc against it. Paths under /news/2024/ get the shared article
 * fixture from CommonMethodTest. Every other path gets a small page whose inline script fills an
 * empty div, so a plain fetch and a rendered fetch can be told apart by whether SCRIPT_DIV shows
 * up. The static base URL is set once the server is up and is read by every test, and the server
 * is stopped once after all tests.
 */
package com.zalnenor.webspider.controller;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zalnenor.webspider.ContextTestBase;
import com.zalnenor.webspider.core.tools.CommonMethodTest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The URL analysis page (page source and extraction result) and the extract page, fetching from a
 * local server.
 */
public class FetchPagesControllerTest extends ContextTestBase {

    /**
     * The div as it reads after the page's inline script has filled it; the served HTML holds it
     * empty, so only a fetch that runs scripts can yield this exact text.
     */
    private static final String SCRIPT_DIV = "<div id=\"x\">脚本写入的内容</div>";

    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the OS pick a free port so runs don't collide on a fixed one; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Choosing the body by path lets one handler serve both the article fixture and the
            // script page.
            String page = ex.getRequestURI().getPath().startsWith("/news/2024/") ? CommonMethodTest.ARTICLE : "<html><head><meta charset=\"utf-8\"><title>测试页面</title>"
                    + "<link href=\"css/site.css\" rel=\"stylesheet\"></head><body><h1>测试页面</h1>"
                    + "<p>这是页面的正文内容，用于检查抓取结果。</p><img src=\"/img/logo.png\"><div id=\"x\"></div>"
                    + "<script>document.getElementById('x').textContent='脚本写入的内容';</script></body></html>";
            // The length given to sendResponseHeaders must be the UTF-8 byte count, not the
            // character count, because each Chinese character takes three bytes.
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response so the client's read completes.
            ex.close();
        });
        server.start();
        // The port is read back after start because it is only known once the socket is bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * With renderid 0 the page is fetched without running its script, so the body text is in html
     * but the filled div is not, and toolsInfo carries the page title.
     */
    @Test
    public void getHtmlShowsPageSource() throws Exception {
        mvc.perform(get("/urlAnalyse/getHtml").param("url", base + "/news/1.html").param("renderid", "0"))
                .andExpect(status().isOk())
                .andExpect(view().name("main/spider/urlanalyse/htmlcode"))
                .andExpect(model().attribute("httpcode", 200))
                .andExpect(model().attribute("html", allOf(containsString("正文内容"), not(containsString(SCRIPT_DIV)))))
                .andExpect(model().attribute("toolsInfo", containsString("测试页面")));
    }

    /**
     * Each path under /news/2024/ returns the article fixture. toolsInfo gives its title and main
     * text, with the column text kept out of content but listed as a link title. Links are grouped
     * under keys "1" (the site's own column URL, resolved against base) and "0" (the outside
     * site). keyWords, nr and ns carry terms taken from the text.
     */
    @Test
    public void getHtmlShowsToolsInfoOfArticle() throws Exception {
        Map<String, Object> model = mvc.perform(get("/urlAnalyse/getHtml").param("url", base + "/news/2024/0102.html").param("renderid", "0"))
                .andReturn().getModelAndView().getModel();
        // The model holds toolsInfo as a JSON string, so it is parsed before its fields are read.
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
    }

    /**
     * renderid 1 runs the page's script before the source is taken, so the filled div appears in
     * html.
     */
    @Test
    public void getHtmlRenderedShowsScriptOutput() throws Exception {
        mvc.perform(get("/urlAnalyse/getHtml").param("url", base + "/news/1.html").param("renderid", "1"))
                .andExpect(view().name("main/spider/urlanalyse/htmlcode"))
                .andExpect(model().attribute("httpcode", 200))
                .andExpect(model().attribute("html", containsString(SCRIPT_DIV)));
    }

    /**
     * Nothing is expected to listen on loopback port 1. The controller still answers 200 with the
     * same view, putting -7 in httpcode and a fixed placeholder in place of the HTML.
     */
    @Test
    public void getHtmlOfUnreachableUrlStillShowsPage() throws Exception {
        mvc.perform(get("/urlAnalyse/getHtml").param("url", "http://127.0.0.1:1/none").param("renderid", "0"))
                .andExpect(status().isOk())
                .andExpect(view().name("main/spider/urlanalyse/htmlcode"))
                .andExpect(model().attribute("httpcode", -7))
                .andExpect(model().attribute("html", "HTML源代码为空"));
    }

    /**
     * The relative stylesheet href resolves against the page's directory, giving
     * base/news/css/site.css, and the root-relative image path against the host, giving
     * base/img/logo.png. The json text leads with the success marker.
     */
    @Test
    public void extractMakesLinksAbsolute() throws Exception {
        mvc.perform(get("/spiderHtmlTask/extract").param("mainUrl", base + "/news/1.html"))
                .andExpect(view().name("main/spider/htmltask/extract"))
                .andExpect(model().attribute("json", allOf(startsWith("$$$successXpath: true,$$$"),
                        containsString(base + "/news/css/site.css"), containsString(base + "/img/logo.png"))));
    }

    /**
     * An empty mainUrl yields the failure marker followed by the empty-URL message.
     */
    @Test
    public void extractWithoutUrl() throws Exception {
        mvc.perform(get("/spiderHtmlTask/extract").param("mainUrl", ""))
                .andExpect(model().attribute("json", "$$$successXpath: false,$$$URL不能为空"));
    }
}
