/*
 * Tests the regex template endpoints against rows inserted directly, and template extraction
 * against a local HttpServer serving one list page of two items plus a detail page for each
 * number. LIST_RULES forms a tree through pid: ITEM matches each li under the LIST root, and URL,
 * DRETITLE and DREDATE match inside each item. /template/test applies that tree to the list page.
 * /spiderHtmlTask/modeltest takes the rules column by column and also follows each item's URL to
 * read fields from its detail page. Every inserted name starts with PREFIX, so cleanup can remove
 * them by name.
 */
package com.zalnenor.webspider.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.sun.net.httpserver.HttpServer;
import com.zalnenor.webspider.ContextTestBase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The regex template pages, and the template extraction tests of /template/test and
 * /spiderHtmlTask/modeltest against a local list page and its detail pages.
 */
public class TemplateControllerTest extends ContextTestBase {

    /**
     * Every row these tests create has a name starting with this, which the after-test LIKE delete
     * relies on.
     */
    private static final String PREFIX = "TemplateControllerTest-";

    /**
     * Each rule names its parent in pid. The LIST rule with regex ROOT and an empty pid is the
     * top, and each regex's capture group gives that field's value.
     */
    private static final String LIST_RULES = "[{\"tempName\":\"LIST\",\"regex\":\"ROOT\",\"pid\":\"\",\"type\":0},"
            + "{\"tempName\":\"ITEM\",\"regex\":\"<li>(.*?)</li>\",\"pid\":\"LIST\",\"type\":0},"
            + "{\"tempName\":\"URL\",\"regex\":\"href=\\\"(.*?)\\\"\",\"pid\":\"ITEM\",\"type\":0},"
            + "{\"tempName\":\"DRETITLE\",\"regex\":\"<a [^>]*>(.*?)</a>\",\"pid\":\"ITEM\",\"type\":0},"
            + "{\"tempName\":\"DREDATE\",\"regex\":\"<span>(.*?)</span>\",\"pid\":\"ITEM\",\"type\":0}]";

    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String html;
            if (path.contains("/detail/")) {
                // Strips every non-digit from the path, so /news/detail/2.html gives 2. That
                // number fills the title, the body and the day of the time, whose day is written
                // as 0 followed by n, so only one-digit numbers give a valid day.
                String n = path.replaceAll("\\D", "");
                html = "<html><body><h1>标题" + n + "</h1><div class=\"content\">正文" + n + "</div>"
                        + "<span class=\"time\">2023-05-0" + n + " 08:30</span></body></html>";
            } else {
                // The first link is relative to the list page's directory and the second
                // root-relative, and both must resolve to base/news/detail/N.html. The two dates
                // use different formats so that both forms of date parsing are checked.
                html = "<html><body><ul>\n<li><a href=\"detail/1.html\">第一条</a><span>2023-04-01</span></li>\n"
                        + "<li><a href=\"/news/detail/2.html\">第二条</a><span>2023年4月2日</span></li>\n</ul></body></html>";
            }
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from DISSPIDER_TEMPLATE_REGEXP where name like ?", PREFIX + "%");
    }

    private String insertTemplate(String name) {
        // The random id lets tests insert several rows without clashing and return it for later
        // requests.
        String id = UUID.randomUUID().toString();
        jdbcTemplate.update("insert into DISSPIDER_TEMPLATE_REGEXP (id, name, template, lastmodify) values (?, ?, ?, now())",
                id, name, LIST_RULES);
        return id;
    }

    /**
     * Parses to midnight in the JVM's default time zone; the expected DREDATE values are these
     * milliseconds written as text.
     */
    private static long millis(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
    }

    @Test
    public void listSearchesByName() throws Exception {
        // A random name makes the search match exactly one row; the other row shares the prefix
        // but must not match.
        String name = PREFIX + UUID.randomUUID();
        insertTemplate(name);
        insertTemplate(PREFIX + "other");
        mvc.perform(get("/template/list").param("start", "0").param("length", "10").param("searchQt", name))
                .andExpect(jsonPath("$.recordsTotal").value(1))
                .andExpect(jsonPath("$.data[0].name").value(name));
    }

    @Test
    public void saveRefusesADuplicateName() throws Exception {
        String name = PREFIX + "dup";
        // The second save with the same name fails even though its template differs, and the count
        // stays at one.
        mvc.perform(post("/template/save").param("name", name).param("template", LIST_RULES))
                .andExpect(jsonPath("$.success").value(true));
        mvc.perform(post("/template/save").param("name", name).param("template", "[]"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg").value("模板已存在"));
        assertEquals(Integer.valueOf(1), jdbcTemplate.queryForObject(
                "select count(*) from DISSPIDER_TEMPLATE_REGEXP where name = ?", Integer.class, name));
    }

    @Test
    public void editShowsTheTemplate() throws Exception {
        String id = insertTemplate(PREFIX + "edit");
        mvc.perform(get("/template/edit").param("id", id))
                .andExpect(view().name("main/spider/template/edit"))
                .andExpect(model().attribute("templateRegexp", containsString(PREFIX + "edit")));
    }

    @Test
    public void updateChangesNameAndTemplate() throws Exception {
        String id = insertTemplate(PREFIX + "old");
        // Update replaces both the name and the template in the stored row.
        mvc.perform(post("/template/update").param("id", id).param("name", PREFIX + "new").param("template", "[]"))
                .andExpect(jsonPath("$.success").value(true));
        Map<String, Object> row = jdbcTemplate.queryForMap("select name, template from DISSPIDER_TEMPLATE_REGEXP where id = ?", id);
        assertEquals(PREFIX + "new", row.get("name"));
        assertEquals("[]", row.get("template"));
    }

    @Test
    public void delBatchDeletesTheTemplates() throws Exception {
        String id1 = insertTemplate(PREFIX + "del1");
        String id2 = insertTemplate(PREFIX + "del2");
        // Both ids are sent as repeated values of the same ids[] parameter.
        mvc.perform(post("/template/delBatch").param("ids[]", id1, id2))
                .andExpect(jsonPath("$.success").value(true));
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select count(*) from DISSPIDER_TEMPLATE_REGEXP where id in (?, ?)", Integer.class, id1, id2));
    }

    /**
     * The two li items give two rows. detail/1.html resolves under /news/, and /news/detail/2.html
     * against the host. The second item's date, written with year, month and day characters, comes
     * out as the same kind of midnight milliseconds as the dashed date.
     */
    @Test
    public void testExtractsOneRowPerListItem() throws Exception {
        mvc.perform(get("/template/test").param("url", base + "/news/list.html").param("template", LIST_RULES))
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].URL").value(base + "/news/detail/1.html"))
                .andExpect(jsonPath("$[0].DRETITLE").value("第一条"))
                .andExpect(jsonPath("$[0].DREDATE").value(String.valueOf(millis("2023-04-01"))))
                .andExpect(jsonPath("$[1].URL").value(base + "/news/detail/2.html"))
                .andExpect(jsonPath("$[1].DREDATE").value(String.valueOf(millis("2023-04-02"))));
    }

    /**
     * Columns line up by position. The first four describe ITEM under ROOT and URL, DRETITLE and
     * DREDATE under ITEM on the list page. The last two read DRECONTENT and a second DREDATE under
     * ROOT of each detail page. The ITEM regex arrives HTML-escaped yet still matches the li
     * items, so it is unescaped before use.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void modeltestJoinsListRowsWithDetailFields() throws Exception {
        // the page sends each column of the rule table joined with @@@@@
        Map<String, Object> model = mvc.perform(post("/spiderHtmlTask/modeltest").param("url", base + "/news/list.html")
                .param("zdmc", "ITEM@@@@@URL@@@@@DRETITLE@@@@@DREDATE@@@@@DRECONTENT@@@@@DREDATE")
                .param("lb", "链接模版@@@@@链接模版@@@@@链接模版@@@@@链接模版@@@@@正文模版@@@@@正文模版")
                .param("fjd", "ROOT@@@@@ITEM@@@@@ITEM@@@@@ITEM@@@@@ROOT@@@@@ROOT")
                .param("zzpz", "&lt;li&gt;(.*?)&lt;/li&gt;@@@@@href=\"(.*?)\"@@@@@<a [^>]*>(.*?)</a>@@@@@<span>(.*?)</span>"
                        + "@@@@@<div class=\"content\">(.*?)</div>@@@@@<span class=\"time\">(.*?)</span>")
                .param("memo", "m@@@@@m@@@@@m@@@@@m@@@@@m@@@@@m"))
                .andExpect(view().name("main/spider/htmltask/modeltest"))
                .andReturn().getModelAndView().getModel();
        // rootList holds one map per list item, merged with the fields read from that item's
        // detail page.
        List<Map<String, String>> rows = (List<Map<String, String>>) model.get("rootList");
        assertEquals(2, rows.size());
        assertEquals(base + "/news/detail/1.html", rows.get(0).get("URL"));
        assertEquals("第一条", rows.get(0).get("DRETITLE"));
        assertEquals("正文1", rows.get(0).get("DRECONTENT"));
        // The detail page's time replaces the list date in DREDATE and gains seconds, so the value
        // is the detail time followed by :00.
        assertEquals("2023-05-01 08:30:00", rows.get(0).get("DREDATE"));
        assertEquals("正文2", rows.get(1).get("DRECONTENT"));
    }
}
