/*
 * Boots the application context through ContextTestBase and requests controller pages with
 * MockMvc, checking that each answers 200, contains the element with id nav, and contains a marker
 * of its own. Each run first starts a local HTTP server on a free loopback port. That server
 * serves one fixed HTML page, so the pages that fetch a URL (modeltest, extract, getHtml) have a
 * real page to crawl. The test then inserts a chain of linked rows: a task, its common config, a
 * regexp rule under that config, a source config, a source info and a template. Every inserted row
 * is recorded and deleted after the test.
 */
package com.zalnenor.webspider.controller;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.baomidou.mybatisplus.activerecord.Model;
import com.sun.net.httpserver.HttpServer;
import com.zalnenor.webspider.ContextTestBase;
import com.zalnenor.webspider.domain.RegexpConf;
import com.zalnenor.webspider.domain.SpiderSourceConfig;
import com.zalnenor.webspider.domain.SpiderSourceInfo;
import com.zalnenor.webspider.domain.SpiderTaskCommonConfig;
import com.zalnenor.webspider.domain.SpiderTaskInfo;
import com.zalnenor.webspider.domain.TemplateRegexp;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Every view name the controllers return renders through its controller (status 200, the shared
 * navigation and the page's own data), so a missing or broken template fails here.
 */
public class ViewsTest extends ContextTestBase {

    /**
     * Body served for every path; its title, its link and its dated paragraph are what the
     * modeltest, extract and getHtml checks look for.
     */
    private static final String PAGE = "<html><head><title>测试页</title></head><body>"
            + "<a href=\"/detail.html\">第一条</a><p>2020-01-02 正文内容</p></body></html>";

    private HttpServer server;
    private String base;
    /**
     * Each row passed to insert, in insertion order, so cleanUp can delete them all by id.
     */
    private final List<Model<?>> rows = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every request path, so any URL under base returns the same
        // page.
        server.createContext("/", ex -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length is the UTF-8 byte count, not the character count, because the body holds
            // multi-byte characters.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void cleanUp() {
        // Stopping with delay 0 closes the server at once; the rows are deleted afterwards so the
        // database holds none of the test's rows.
        server.stop(0);
        rows.forEach(Model::deleteById);
    }

    /**
     * The row has its id after insert, and later steps read it: the config takes the task id, the
     * rule takes the config id, and the edit requests pass ids as parameters.
     */
    private <T extends Model<T>> T insert(T row) {
        row.insert();
        rows.add(row);
        return row;
    }

    @Test
    public void everyViewRenders() throws Exception {
        SpiderTaskInfo task = new SpiderTaskInfo();
        task.setTaskName("views-test-task");
        task.setMainUrl(base);
        insert(task);
        SpiderTaskCommonConfig config = new SpiderTaskCommonConfig();
        config.setSpiderTaskInfoId(task.getId());
        insert(config);
        RegexpConf regexp = new RegexpConf();
        regexp.setTempName("VIEWS-TEST-RULE");
        regexp.setRegex("ROOT");
        regexp.setType(1);
        regexp.setTaskConfigId(config.getId());
        insert(regexp);
        SpiderSourceConfig sourceConfig = new SpiderSourceConfig();
        sourceConfig.setName("views-test-config");
        sourceConfig.setKeyType("views-test");
        sourceConfig.setUrl("http://127.0.0.1/s?q=${KEYWORD}");
        sourceConfig.setTemplate("{}");
        sourceConfig.setType(0);
        insert(sourceConfig);
        SpiderSourceInfo sourceInfo = new SpiderSourceInfo();
        sourceInfo.setKeyword("views-test-keyword");
        sourceInfo.setType("views-test");
        insert(sourceInfo);
        TemplateRegexp template = new TemplateRegexp();
        template.setName("views-test-template");
        template.setTemplate("[]");
        insert(template);

        page("/", "/spiderHtmlTask/list");
        page("/spiderHtmlTask", "政府");
        page("/spiderHtmlTask/add", "initStatus");
        page("/spiderHtmlTask/commonConfig", "views-test-template");
        // The task's edit page must show the regexp rule, which is reached only through the task,
        // its common config and the rule's config id.
        page("/spiderHtmlTask/edit", "VIEWS-TEST-RULE", "id", task.getId());
        page("/spiderHtmlTask/openTaskInfoSetting", "uploadTaskExcle");
        // a link rule on the list page, then a content rule on each linked page
        page("/spiderHtmlTask/modeltest", "测试页", "url", base, "zdmc", "URL@@@@@PAGETITLE",
                "lb", "链接模版@@@@@正文模版", "fjd", " @@@@@ ", "zzpz", "href=\"([^\"]+)\"@@@@@<title>(.*?)</title>",
                "memo", " @@@@@ ");
        // The task id doubles as the marker, so the log page must echo the id it was given.
        page("/spiderHtmlTask/getTaskLog", task.getId(), "taskId", task.getId());
        page("/spiderHtmlTask/extract", "successXpath: true", "mainUrl", base);
        page("/spiderSource", "views-test-config");
        // The marker pairs the inserted source config's key type with its type 0, joined by @###@.
        page("/spiderSource/add", "views-test@###@0");
        page("/spiderSource/addconfig", "saveConfig");
        page("/spiderSource/edit", "views-test-keyword", "id", sourceInfo.getId());
        page("/spiderSource/editCofig", "views-test-config", "id", sourceConfig.getId());
        page("/spiderSource/openTaskInfoSetting", "uploadTaskExcle");
        page("/template", "/template/list");
        page("/template/add", "/template/test");
        page("/template/edit", "views-test-template", "id", template.getId());
        page("/urlAnalyse", "renderid");
        // Against the live local page, the fetched paragraph text must appear.
        page("/urlAnalyse/getHtml", "正文内容", "url", base, "renderid", "0");
        // nothing fetched: the page still opens without html, toolsInfo and httpcode
        page("/urlAnalyse/getHtml", "获取页面失败", "url", "http://127.0.0.1:1/", "renderid", "0");
        page("/overview", "/overview/crawling");
    }

    /** GETs path with the name/value pairs and expects the rendered page with the navigation and marker. */
    private void page(String path, String marker, String... params) throws Exception {
        MockHttpServletRequestBuilder request = get(path);
        // Params are read as name/value pairs, so their count must be even.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        try {
            mvc.perform(request)
                    .andExpect(status().isOk())
                    .andExpect(content().string(containsString("id=\"nav\"")))
                    .andExpect(content().string(containsString(marker)));
        } catch (AssertionError e) {
            // The path is prefixed and the original error kept as cause, because a single test
            // checks many pages and the bare message would not say which one failed.
            throw new AssertionError(path + ": " + e.getMessage(), e);
        }
    }
}
