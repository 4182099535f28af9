/*
 * Integration tests that call TaskJob's scheduled methods by hand and check what each one leaves
 * behind. The checks cover an in-process HTTP site, the relational tables through jdbcTemplate,
 * the URLS collection in MongoDB and a temporary index folder. Each test adds tasks through the
 * MVC endpoints, queues and dispatches them, polls the static register maps until a crawl thread
 * reports DONE or ERROR, then asserts on hit counts, stored URLs, index documents and status rows.
 * A further commonTaskJob or sourceTaskJob run is what removes a finished task from its map and
 * records its final status. setUp redirects the index folder and tearDown restores it, clears both
 * maps and deletes every row created under NAME or keyType.
 */
package com.zalnenor.webspider.job;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalnenor.webspider.ContextTestBase;
import com.zalnenor.webspider.core.agent.AgentMethod;
import com.zalnenor.webspider.core.analyze.CommonTaskAnalyzeMethod;
import com.zalnenor.webspider.core.analyze.MongoMethod;
import com.zalnenor.webspider.core.analyze.SourceTaskAnalyzeMethod;
import com.zalnenor.webspider.core.common.CommonProperty;
import com.zalnenor.webspider.core.datahandling.DataHandlingMethod;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;
import com.zalnenor.webspider.entity.UrlInfo;
import com.zalnenor.webspider.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The four scheduled jobs of TaskJob, driven as the scheduler would, against a site served on
 * 127.0.0.1, MariaDB, the MongoDB stand-in and the IDX index sink.
 */
public class TaskJobTest extends ContextTestBase {

    /**
     * Prefix for every task name and site code, so lookups by exact name and tearDown's LIKE
     * 'TaskJobTest%' find only this class's tasks.
     */
    private static final String NAME = "TaskJobTest";
    /**
     * Matched against the task endpoints' responses, which contain a space after the colon;
     * /spiderSource/save is matched in addKeyword with the compact form instead.
     */
    private static final String OK = "\"success\": true";

    /**
     * Gives each test fresh idx, src and classes folders and a place for the plugin jar, all
     * removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Autowired
    private TaskJob taskJob;
    /**
     * Its private indexDir field is swapped in setUp so index files from these tests land in
     * idxDir.
     */
    @Autowired
    private DataHandlingMethod dataHandlingMethod;
    @Autowired
    private MongoMethod mongoMethod;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private CommonTaskAnalyzeMethod commonTaskAnalyzeMethod;
    /**
     * Both analyze beans have their agentMethod field replaced in
     * aFetchThatThrowsIsCountedAndTheTaskStillEnds and restored afterwards.
     */
    @Autowired
    private SourceTaskAnalyzeMethod sourceTaskAnalyzeMethod;

    /**
     * Bound to port 0 in setUp, so the system picks a free port; site holds the resulting base
     * URL.
     */
    private HttpServer server;
    /**
     * Runs the server's handlers; a cached pool means a handler blocked on the gate holds only its
     * own thread while other pages are still served.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private String site;
    /**
     * Request counts keyed by the full request URI including the query string, so /list.html and
     * /list.html?bad are counted apart; concurrent because handlers run on pool threads.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Starts with count zero, so waiting on it returns at once; a test swaps in a latch of count 1
     * to hold /a2.html, and volatile makes the new latch visible to handler threads.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * The bean's previous indexDir, put back in tearDown because the autowired bean outlives this
     * test.
     */
    private Object oldIndexDir;
    private File idxDir;
    /**
     * Ids to clean up; tests that insert rows with no task name or keyType add their ids here
     * directly.
     */
    private final List<String> taskIds = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so each test gets its own random prefix;
     * addKeyword appends the classification to it.
     */
    private final String keyType = "tjt" + UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void setUp() throws Exception {
        // Backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
        idxDir = tmp.newFolder("idx");
        // Read before overwriting so tearDown can restore it; set before any job runs so idxDocs
        // reads exactly this test's output.
        oldIndexDir = ReflectionTestUtils.getField(dataHandlingMethod, "indexDir");
        ReflectionTestUtils.setField(dataHandlingMethod, "indexDir", idxDir.getPath());
    }

    @After
    public void tearDown() {
        // Released first so a handler still waiting on /a2.html returns before the server stops,
        // instead of blocking for up to 30 seconds.
        gate.countDown();
        // The register maps are static, so an entry left by this test would otherwise still be
        // present in the next one.
        CommonProperty.COMMON_TASK_REGISTER_MAP.clear();
        CommonProperty.SOURCE_TASK_REGISTER_MAP.clear();
        server.stop(0);
        pool.shutdownNow();
        ReflectionTestUtils.setField(dataHandlingMethod, "indexDir", oldIndexDir);
        // Task ids are found by name prefix and source ids by type prefix, then merged with the
        // ids tests recorded themselves.
        taskIds.addAll(jdbcTemplate.queryForList("SELECT id FROM DISSPIDER_SPIDER_TASK_INFO WHERE taskName LIKE ?", String.class, NAME + "%"));
        taskIds.addAll(jdbcTemplate.queryForList("SELECT id FROM DISSPIDER_SPIDER_SOURCE_INFO WHERE type LIKE ?", String.class, keyType + "%"));
        for (String id : taskIds) {
            // These child rows are deleted while the common config row still exists, because the
            // subquery finds them through it.
            for (String table : Arrays.asList("DISSPIDER_REGEXP_CONF", "DISSPIDER_EXPORT_INFO", "DISSPIDER_SPIDER_HEADER_INFO")) {
                jdbcTemplate.update("DELETE FROM " + table + " WHERE taskConfig_id IN (SELECT id FROM DISSPIDER_SPIDER_TASK_COMMON_CONFIG WHERE spiderTaskInfo_id = ?)", id);
            }
            jdbcTemplate.update("DELETE FROM DISSPIDER_SPIDER_TASK_COMMON_CONFIG WHERE spiderTaskInfo_id = ?", id);
            jdbcTemplate.update("DELETE FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", id);
            jdbcTemplate.update("DELETE FROM DISSPIDER_TASKLIST_TEMP WHERE taskId = ?", id);
            jdbcTemplate.update("DELETE FROM DISSPIDER_SPIDER_TASK_LOG WHERE taskId = ?", id);
            jdbcTemplate.update("DELETE FROM DISSPIDER_SPIDER_TASK_INFO WHERE id = ?", id);
            // Both task-info and source-info deletes run for each id because the list mixes both
            // kinds; a delete that matches nothing has no effect.
            jdbcTemplate.update("DELETE FROM DISSPIDER_SPIDER_SOURCE_INFO WHERE id = ?", id);
            // URL records in the URLS collection carry the task id under the lowercase field
            // taskid.
            mongoTemplate.remove(new Query(Criteria.where("taskid").is(id)), "URLS");
        }
        // Source configs are not tied to a task id, so they are removed by the keyType prefix.
        jdbcTemplate.update("DELETE FROM DISSPIDER_SPIDER_SOURCE_CONFIG WHERE keyType LIKE ?", keyType + "%");
    }

    /* ---------------- the site ---------------- */

    private void serve(HttpExchange ex) throws java.io.IOException {
        // Routing uses the path without its query, while the hit count below uses the full URI.
        String path = ex.getRequestURI().getPath();
        hits.computeIfAbsent(ex.getRequestURI().toString(), k -> new AtomicInteger()).incrementAndGet();
        String body = null;
        // Two relative article links and one absolute link on the same port but under a different
        // host name; the tests expect that link never to be fetched.
        if (path.equals("/list.html")) {
            body = "<html><head><title>新闻列表</title></head><body><ul>"
                    + item("/a1.html", "第一篇示例新闻标题", "2024-01-02", "甲") + item("/a2.html", "第二篇示例新闻标题", "2024-01-03", "乙")
                    + item("http://localhost:" + server.getAddress().getPort() + "/offsite.html", "站外网站的新闻标题", "2024-01-04", "丙")
                    + "</ul></body></html>";
        } else if (path.matches("/(a|detail)\\d\\.html")) {
            // Blocks until the test opens the gate, so the first test can observe the task while
            // it is still crawling.
            if (path.equals("/a2.html")) {
                await(gate);
            }
            // The digits of the path, for example "/detail1.html" gives "1"; detail pages
            // therefore share their body with the article of the same number. Each article also
            // links to /deep.html, which the depth-1 tasks must not follow.
            String n = path.replaceAll("\\D", "");
            body = "<html><head><title>文章" + n + "</title></head><body><h1>示例文章" + n + "</h1><div class=\"info\">发布时间：2024-01-0" + n
                    + " 10:30 <span class=\"author\">作者" + n + "</span></div><div class=\"article\">"
                    + "<p>第" + n + "篇正文：市政府召开常务会议，研究部署城市排水设施建设工作，要求各区压实责任，确保汛期安全。</p>"
                    + "<p>会议听取了水务部门关于汛期准备情况的汇报，并对下一阶段的重点工作作出安排，各部门要加强值守。</p></div>"
                    + "<a href=\"/deep.html\">更深一层的页面</a></body></html>";
        } else if (path.equals("/search.html")) {
            // Two result blocks whose markup matches the selectors of the template in addKeyword.
            body = "<html><body>" + result("/detail1.html", "搜索结果一", "2024-01-05 08:00") + result("/detail2.html", "搜索结果二", "2024-01-06 09:00")
                    + "</body></html>";
        }
        // Any other path, such as /deep.html, /offsite.html or /fail.html, gets a 404 with a short
        // body.
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // The length is the UTF-8 byte count, not the character count, because the Chinese text
        // takes several bytes per character.
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * List-item markup that the template task's regexes take apart: li for the item, href for the
     * url, a for the title, em for the date and b for the category.
     */
    private static String item(String href, String title, String date, String category) {
        return "<li><a href=\"" + href + "\">" + title + "</a><em>" + date + "</em><b>" + category + "</b></li>";
    }

    /**
     * One search result block: h3 a gives url and title, .src the source, .time the date.
     */
    private static String result(String href, String title, String date) {
        return "<div class=\"result\"><h3><a href=\"" + href + "\">" + title + "</a></h3><span class=\"src\">示例日报</span><span class=\"time\">" + date + "</span></div>";
    }

    /**
     * getOrDefault with a fresh counter returns 0 for a URI never requested, without adding it to
     * the map.
     */
    private int hits(String uri) {
        return hits.getOrDefault(uri, new AtomicInteger()).get();
    }

    /**
     * Bounded to 30 seconds so a gate that is never opened cannot hang a handler for good; on
     * interrupt the flag is set again so the caller still sees it.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /* ---------------- helpers ---------------- */

    /** Adds a task through /spiderHtmlTask/save (the add form's fields, then the given ones), approves it through /examineBatch. */
    private String addTask(String name, String mainUrl, String... params) throws Exception {
        // LinkedHashMap keeps insertion order, and a later put of an existing key replaces the
        // default value in place.
        Map<String, String> form = new LinkedHashMap<>();
        // Name-value pairs read two at a time.
        String[] defaults = {"status", "0", "crawlType", "0", "crules", "0", "render", "0", "dupliction", "0", "initDepth", "1", "updateDepth", "1",
                "initStatus", "0", "type", "0", "sleepTime", "10", "threadNum", "2", "weighting", "0", "indexdb", "news", "updateTimeType", "0", "updateMinute", "5"};
        // Defaults go in first and params second, so for example "crawlType", "1" replaces the
        // default "0"; params must have an even length or kv[i + 1] throws.
        for (String[] kv : Arrays.asList(defaults, params)) {
            for (int i = 0; i < kv.length; i += 2) {
                form.put(kv[i], kv[i + 1]);
            }
        }
        // taskName and siteCode both become NAME + name, which the lookup below and the cleanup
        // rely on.
        MockHttpServletRequestBuilder req = form(post("/spiderHtmlTask/save").param("taskName", NAME + name).param("mainUrl", site + mainUrl).param("siteCode", NAME + name));
        form.forEach((k, v) -> req.param(k, v));
        mvc.perform(req).andExpect(content().string(containsString(OK)));
        // queryForObject needs exactly one row, so each task name may be used only once per test.
        String id = jdbcTemplate.queryForObject("SELECT id FROM DISSPIDER_SPIDER_TASK_INFO WHERE taskName = ?", String.class, NAME + name);
        // Approves the new task, sending its id under the array-style parameter name.
        mvc.perform(post("/spiderHtmlTask/examineBatch").param("taskIdList[]", id)).andExpect(content().string(containsString(OK)));
        return id;
    }

    /** Adds a meta-search config of the given classification and its keyword "flood" through the pages; returns the keyword task's id. */
    private String addKeyword(String classification, String url, String pageParam, String pageNumber) throws Exception {
        // The same string serves as config name, keyType and, in the keyword form, the
        // typeCheckbox value.
        String type = keyType + classification;
        String template = "{\"item\":\"div.result\",\"url\":\"h3 a\",\"title\":\"h3\",\"source\":\".src\",\"date\":\".time\"}";
        // The dbName value names two databases; the meta-search test finds index documents under
        // both "list" and "detail".
        mvc.perform(post("/spiderSource/saveConfig").param("name", type).param("keyType", type).param("type", classification)
                .param("url", url).param("template", template).param("dbName", "list@@@@@detail").param("pageParam", pageParam))
                .andExpect(content().string(containsString(OK)));
        // The keyword "flood" is attached to the config through typeCheckbox, with page count and
        // thread settings from the arguments.
        mvc.perform(form(post("/spiderSource/save").param("keywordArr", "flood").param("typeCheckbox", type + "@###@0")
                .param("spiderRole", "1").param("taskStatus", "0").param("pageNumber", pageNumber).param("sleepTime", "100").param("threadNum", "1")))
                .andExpect(content().string(containsString("\"success\":true")));
        // Each test adds one keyword per type, so this returns the single source task row.
        return jdbcTemplate.queryForObject("SELECT id FROM DISSPIDER_SPIDER_SOURCE_INFO WHERE type = ?", String.class, type);
    }

    /** The custom fields the add forms send: c1..c6 empty, c7..c9 0. */
    private static MockHttpServletRequestBuilder form(MockHttpServletRequestBuilder req) {
        for (int i = 1; i <= 9; i++) {
            // c7 to c9 get "0" and the rest an empty string.
            req.param("c" + i, i > 6 ? "0" : "");
        }
        return req;
    }

    /** Polls the register map until the crawl thread has put the task there as DONE or ERROR. */
    private JSONObject awaitEnd(Map<String, JSONObject> map, String id) throws InterruptedException {
        // The sleep sits in the update clause, so the map is checked once at once and then every
        // 50 ms until the 30-second deadline.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            JSONObject jo = map.get(id);
            // A null entry means the task is not registered yet; any other status keeps the loop
            // waiting.
            if (jo != null && ("DONE".equals(jo.getString("status")) || "ERROR".equals(jo.getString("status")))) {
                return jo;
            }
        }
        // The message shows the entry's last state, or null if the task never registered.
        throw new AssertionError("task " + id + " did not end: " + map.get(id));
    }

    /** Queues and dispatches the task, waits for the crawl, and lets the next run record its end. */
    private void crawl(String id) throws Exception {
        // Puts the task into DISSPIDER_TASKLIST_TEMP; commonTaskJob then starts a crawl thread for
        // it.
        taskJob.generateAndCleanTaskListJob();
        taskJob.commonTaskJob();
        awaitEnd(CommonProperty.COMMON_TASK_REGISTER_MAP, id);
        // The second run removes the finished task from the map and writes its final status and
        // log rows.
        taskJob.commonTaskJob();
        assertFalse(CommonProperty.COMMON_TASK_REGISTER_MAP.containsKey(id));
    }

    private Map<String, Object> row(String sql, Object... args) {
        return jdbcTemplate.queryForMap(sql, args);
    }

    private int count(String sql, Object... args) {
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }

    /** The IDX documents written so far for the task. */
    private List<String> idxDocs(String taskId) throws Exception {
        // Reads every .idx file in the folder, without recursing into subfolders, into one string.
        StringBuilder all = new StringBuilder();
        for (File f : FileUtils.listFiles(idxDir, new String[]{"idx"}, false)) {
            all.append(FileUtils.readFileToString(f, StandardCharsets.UTF_8));
        }
        // Splits the text at each document end marker and keeps the pieces that carry this task's
        // TASKID field.
        return Arrays.stream(all.toString().split("#DREENDDOC\n")).filter(d -> d.contains("#DREFIELD TASKID=\"" + taskId + "\"")).collect(Collectors.toList());
    }

    /** The one document holding all the given parts. */
    private static String doc(List<String> docs, String... parts) {
        // Fails, listing all documents, when no document or more than one holds every part.
        List<String> found = docs.stream().filter(d -> Arrays.stream(parts).allMatch(d::contains)).collect(Collectors.toList());
        assertEquals(docs.toString(), 1, found.size());
        return found.get(0);
    }

    private long seconds(String date) throws Exception {
        // Midnight of that day in the JVM's default time zone, as epoch seconds, the form asserted
        // for #DREDATE.
        return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000;
    }

    /* ---------------- tests ---------------- */

    @Test
    public void commonTaskIsQueuedDispatchedCrawledIndexedAndMarkedDone() throws Exception {
        String id = addTask("普通", "/list.html");
        taskJob.generateAndCleanTaskListJob();
        // Queueing alone leaves initStatus at 0 in the task list row.
        assertEquals(0, row("SELECT status, initStatus FROM DISSPIDER_TASKLIST_TEMP WHERE taskId = ?", id).get("initStatus"));

        // Set before dispatch so the crawl stops inside the /a2.html request.
        gate = new CountDownLatch(1);
        taskJob.commonTaskJob();
        // Waits until /a2.html has been requested, which means the handler is now held by the
        // gate; the wait is capped at 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; hits("/a2.html") == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // While the crawl is held, the overview endpoint lists the task with urlCountNum 0.
        mvc.perform(get("/overview/crawling")).andExpect(content().string(containsString("\"id\":\"" + id + "\""))).andExpect(content().string(containsString("\"urlCountNum\":0")));
        assertEquals(1, row("SELECT taskStatus FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", id).get("taskStatus"));
        gate.countDown();
        awaitEnd(CommonProperty.COMMON_TASK_REGISTER_MAP, id);

        // 深度1：列表页和两篇文章，站外链接和第二层链接不抓
        assertEquals(Arrays.asList(1, 1, 1, 0, 0), Arrays.asList(hits("/list.html"), hits("/a1.html"), hits("/a2.html"), hits("/offsite.html"), hits("/deep.html")));
        // Sorting places list.html last because "l" sorts after "a".
        List<String> urls = mongoTemplate.find(new Query(Criteria.where("taskid").is(id)), JSONObject.class, "URLS").stream()
                .map(jo -> jo.getString("url")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(site + "/a1.html", site + "/a2.html", site + "/list.html"), urls);
        List<String> docs = idxDocs(id);
        // Only the two articles become index documents, not the list page.
        assertEquals(2, docs.size());
        String a1 = doc(docs, "#DREFIELD URL=\"" + site + "/a1.html\"");
        assertTrue(a1, a1.contains("#DRETITLE\n第一篇示例新闻标题\n") && a1.contains("#DREDBNAME news\n")
                && a1.contains("#DREFIELD TASKID=\"" + id + "\"") && a1.contains("#DRECONTENT\n第1篇正文：市政府召开常务会议"));

        // This second run finishes the task: status 2, initStatus 1 and the list row at status 2.
        taskJob.commonTaskJob();
        assertFalse(CommonProperty.COMMON_TASK_REGISTER_MAP.containsKey(id));
        assertEquals(2, row("SELECT taskStatus FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", id).get("taskStatus"));
        assertEquals(1, row("SELECT initStatus FROM DISSPIDER_SPIDER_TASK_INFO WHERE id = ?", id).get("initStatus"));
        assertEquals(2, row("SELECT status FROM DISSPIDER_TASKLIST_TEMP WHERE taskId = ?", id).get("status"));
        Map<String, Object> log = row("SELECT type, mainHtmlCode, urlNum FROM DISSPIDER_SPIDER_TASK_LOG WHERE taskId = ?", id);
        // The log's urlNum of 3 matches the three URLs stored above.
        assertEquals(Arrays.asList(0, 200, 3), Arrays.asList(log.get("type"), log.get("mainHtmlCode"), log.get("urlNum")));
    }

    @Test
    public void templateTaskCarriesListAndDetailFieldsAndExportExpressions() throws Exception {
        // Rules with pid ITEM run inside each matched li; the type 1 rule for author matches only
        // on article pages, where the author span exists.
        String regexp = "[{\"tempName\":\"item\",\"regex\":\"<li>(.*?)</li>\",\"pid\":\"\",\"type\":0},"
                + "{\"tempName\":\"url\",\"regex\":\"href=\\\"(.*?)\\\"\",\"pid\":\"ITEM\",\"type\":0},"
                + "{\"tempName\":\"dretitle\",\"regex\":\"<a [^>]*>(.*?)</a>\",\"pid\":\"ITEM\",\"type\":0},"
                + "{\"tempName\":\"dredate\",\"regex\":\"<em>(.*?)</em>\",\"pid\":\"ITEM\",\"type\":0},"
                + "{\"tempName\":\"category\",\"regex\":\"<b>(.*?)</b>\",\"pid\":\"ITEM\",\"type\":0},"
                + "{\"tempName\":\"author\",\"regex\":\"<span class=\\\"author\\\">(.*?)</span>\",\"pid\":\"\",\"type\":1}]";
        // The first export copies the author value; the second joins the {local} value and the
        // category, which for /a2.html is asserted as "LOCAL-乙".
        String export = "[{\"indexName\":\"author\",\"type\":0,\"doValue\":\"[@AUTHOR@]\"},"
                + "{\"indexName\":\"column\",\"type\":1,\"doValue\":\"[@{local}@]-[@CATEGORY@]\"}]";
        // crawlType 1 makes the task use the regexp and export arrays passed here.
        String id = addTask("模板", "/list.html", "crawlType", "1", "method", "1", "proxy", "0", "regexpArr", regexp, "outConfigArr", export);
        crawl(id);

        assertEquals(Arrays.asList(1, 1, 1, 0, 0), Arrays.asList(hits("/list.html"), hits("/a1.html"), hits("/a2.html"), hits("/offsite.html"), hits("/deep.html")));
        List<String> docs = idxDocs(id);
        assertEquals(2, docs.size());
        String a2 = doc(docs, "#DREFIELD URL=\"" + site + "/a2.html\"");
        // The date comes from the list item's em, and AUTHOR from the article page.
        assertTrue(a2, a2.contains("#DRETITLE\n第二篇示例新闻标题\n") && a2.contains("#DREDATE " + seconds("2024-01-03") + "\n")
                && a2.contains("#DREFIELD AUTHOR=\"作者2\"") && a2.contains("#DREFIELD COLUMN=\"LOCAL-乙\""));
        // One run writes one log row.
        assertEquals(1, count("SELECT COUNT(*) FROM DISSPIDER_SPIDER_TASK_LOG WHERE taskId = ?", id));
    }

    @Test
    public void incrementalRunFetchesOnlyPagesNotInTheUrlHistory() throws Exception {
        // dupliction 1 enables the URL history check that this test exercises.
        String id = addTask("增量", "/list.html", "dupliction", "1", "updateTimeType", "1");
        // Marks the task as already initialized, so the run is an update run: it ends with status
        // 4 and log type 1 instead of 2 and 0.
        jdbcTemplate.update("UPDATE DISSPIDER_SPIDER_TASK_INFO SET initStatus = 1 WHERE id = ?", id);
        jdbcTemplate.update("UPDATE DISSPIDER_SPIDER_TASK_STATUS SET taskStatus = 2 WHERE spiderTaskInfo_id = ?", id);
        // A history record for /a1.html with code 200; the crawl skips that page but still fetches
        // the list page.
        UrlInfo history = new UrlInfo();
        history.setUrl(site + "/a1.html");
        history.setOriginalUrl(history.getUrl());
        history.setMd5url(CommonUtils.md5Hex32(history.getUrl()));
        history.setTaskId(id);
        history.setHttpcode(200);
        mongoMethod.insertOrUpdateUrlInfo(history);

        crawl(id);
        assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(hits("/list.html"), hits("/a1.html"), hits("/a2.html")));
        assertEquals(1, idxDocs(id).size());
        Map<String, Object> status = row("SELECT taskStatus, updateNum FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", id);
        // updateNum counts this one update run.
        assertEquals(Arrays.asList(4, 1), Arrays.asList(status.get("taskStatus"), status.get("updateNum")));
        assertEquals(1, row("SELECT type FROM DISSPIDER_SPIDER_TASK_LOG WHERE taskId = ?", id).get("type"));
    }

    @Test
    public void initTaskResetsStatusAndMarksUrlsAndDelRemovesEverything() throws Exception {
        // A single url rule and a single export rule are enough to create child rows in
        // DISSPIDER_REGEXP_CONF and DISSPIDER_EXPORT_INFO, which del must remove.
        String id = addTask("初始化", "/list.html", "crawlType", "1", "method", "1", "proxy", "0",
                "regexpArr", "[{\"tempName\":\"url\",\"regex\":\"href=\\\"(.*?)\\\"\",\"pid\":\"\",\"type\":0}]",
                "outConfigArr", "[{\"indexName\":\"c\",\"type\":0,\"doValue\":\"[@{x}@]\"}]");
        jdbcTemplate.update("UPDATE DISSPIDER_SPIDER_TASK_INFO SET initStatus = 1 WHERE id = ?", id);
        // State left by earlier runs, which initTask must reset: status, counter, start time, a
        // queued list row and a log row.
        jdbcTemplate.update("UPDATE DISSPIDER_SPIDER_TASK_STATUS SET taskStatus = 4, updateNum = 3, initStartTime = NOW() WHERE spiderTaskInfo_id = ?", id);
        jdbcTemplate.update("INSERT INTO DISSPIDER_TASKLIST_TEMP (id, taskId, status) VALUES (UUID(), ?, 2)", id);
        jdbcTemplate.update("INSERT INTO DISSPIDER_SPIDER_TASK_LOG (id, taskId) VALUES (UUID(), ?)", id);
        // A URL record that initTask keeps but marks; its status is read back below.
        UrlInfo url = new UrlInfo();
        url.setUrl(site + "/a1.html");
        url.setMd5url(CommonUtils.md5Hex32(url.getUrl()));
        url.setTaskId(id);
        url.setSitecode(NAME + "初始化");
        mongoMethod.insertOrUpdateUrlInfo(url);
        Query urls = new Query(Criteria.where("taskid").is(id));

        mvc.perform(post("/spiderHtmlTask/initTask").param("id", id)).andExpect(content().string(containsString(OK)));
        assertEquals(0, row("SELECT initStatus FROM DISSPIDER_SPIDER_TASK_INFO WHERE id = ?", id).get("initStatus"));
        Map<String, Object> status = row("SELECT taskStatus, updateNum, initStartTime FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", id);
        assertEquals(Arrays.asList(0, 0, null), Arrays.asList(status.get("taskStatus"), status.get("updateNum"), status.get("initStartTime")));
        assertEquals(0, count("SELECT COUNT(*) FROM DISSPIDER_TASKLIST_TEMP WHERE taskId = ?", id) + count("SELECT COUNT(*) FROM DISSPIDER_SPIDER_TASK_LOG WHERE taskId = ?", id));
        // The record is still there after initTask, with status -1.
        assertEquals(-1, (int) mongoTemplate.findOne(urls, JSONObject.class, "URLS").getInteger("status"));

        // Read before del, because del removes the config row this id comes from.
        String configId = (String) row("SELECT id FROM DISSPIDER_SPIDER_TASK_COMMON_CONFIG WHERE spiderTaskInfo_id = ?", id).get("id");
        mvc.perform(post("/spiderHtmlTask/del").param("id", id)).andExpect(content().string(containsString(OK)));
        assertEquals(0, count("SELECT COUNT(*) FROM DISSPIDER_SPIDER_TASK_INFO WHERE id = ?", id)
                + count("SELECT COUNT(*) FROM DISSPIDER_SPIDER_TASK_COMMON_CONFIG WHERE spiderTaskInfo_id = ?", id)
                + count("SELECT COUNT(*) FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", id)
                + count("SELECT COUNT(*) FROM DISSPIDER_REGEXP_CONF WHERE taskConfig_id = ?", configId)
                + count("SELECT COUNT(*) FROM DISSPIDER_EXPORT_INFO WHERE taskConfig_id = ?", configId));
        // del also removes the task's URL records.
        assertEquals(0, mongoTemplate.count(urls, "URLS"));
    }

    @Test
    public void metaSearchKeywordIsPickedUpAndBothRecordKindsAreIndexed() throws Exception {
        // Classification "0" with no page parameter; ${KEYWORD} becomes "flood", so the entry page
        // is /search.html?q=flood.
        String id = addKeyword("0", site + "/search.html?q=${KEYWORD}", "", "1");

        taskJob.sourceTaskJob();
        awaitEnd(CommonProperty.SOURCE_TASK_REGISTER_MAP, id);
        // The entry page and each result's detail page are each fetched once.
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(hits("/search.html?q=flood"), hits("/detail1.html"), hits("/detail2.html")));
        // Takes the DREDBNAME value of each document: two results, each indexed under both list
        // and detail, gives four.
        List<String> dbNames = idxDocs(id).stream().map(d -> d.replaceAll("(?s).*#DREDBNAME (\\S+)\n.*", "$1")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("detail", "detail", "list", "list"), dbNames);
        String detail = doc(idxDocs(id), "#DREDBNAME detail", "/detail1.html\"");
        // The detail document carries the search word and the body of /detail1.html.
        assertTrue(detail, detail.contains("#DREFIELD SEARCHWORD=\"flood\"") && detail.contains("第1篇正文"));

        // The second run removes the source task from its map and sets status 2.
        taskJob.sourceTaskJob();
        assertFalse(CommonProperty.SOURCE_TASK_REGISTER_MAP.containsKey(id));
        assertEquals(2, row("SELECT taskStatus FROM DISSPIDER_SPIDER_SOURCE_INFO WHERE id = ?", id).get("taskStatus"));
        assertEquals(2, row("SELECT type FROM DISSPIDER_SPIDER_TASK_LOG WHERE taskId = ?", id).get("type"));
    }

    @Test
    public void pluginJarIsUsedAndMissingPluginFailsTheTaskWithoutFetching() throws Exception {
        // The folders mirror the package path of the classes compiled below.
        File src = tmp.newFolder("src", "com", "zalnenor", "webspider", "plugins", "tools");
        String pkg = "package com.zalnenor.webspider.plugins.tools;\nimport java.util.Map;\nimport com.zalnenor.webspider.entity.ToolsInfo;\n";
        // The plugin CommonMethod prefixes fetched content with "[PLUGIN]" and PlusMethod adds a
        // PLUS field; TemplateParser only extends the base class.
        Files.write(new File(src, "CommonMethod.java").toPath(), (pkg + "public class CommonMethod extends com.zalnenor.webspider.core.tools.CommonMethod {\n"
                + "public ToolsInfo getToolsInfo(String u, String h, boolean s, boolean a, String c, String t) {\n"
                + "ToolsInfo i = super.getToolsInfo(u, h, s, a, c, t); i.setContent(\"[PLUGIN]\" + i.getContent()); return i; } }").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(src, "TemplateParser.java").toPath(), (pkg + "public class TemplateParser extends com.zalnenor.webspider.core.tools.TemplateParser {}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(src, "PlusMethod.java").toPath(), (pkg + "public class PlusMethod extends com.zalnenor.webspider.core.tools.PlusMethod {\n"
                + "public Map<String, String> plus(String h, String u, Map<String, String> m) { m.put(\"#DREFIELD PLUS\", \"plus\"); return m; } }").getBytes(StandardCharsets.UTF_8));
        File classes = tmp.newFolder("classes");
        // Under Maven Surefire the test classpath is in surefire.test.class.path; otherwise
        // java.class.path is used, so the sources can see the project's classes.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // -proc:none turns off annotation processing for this compile.
        List<String> args = new ArrayList<>(Arrays.asList("-proc:none", "-nowarn", "-cp", cp, "-d", classes.getPath()));
        FileUtils.listFiles(src, new String[]{"java"}, false).forEach(f -> args.add(f.getPath()));
        // Null streams mean System.in, System.out and System.err; 0 means every file compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        File jar = new File(tmp.getRoot(), "plugins.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (File f : FileUtils.listFiles(classes, new String[]{"class"}, true)) {
                // Entry names are relative paths with forward slashes, as jar entries require,
                // such as com/zalnenor/webspider/plugins/tools/CommonMethod.class.
                out.putNextEntry(new JarEntry(classes.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }

        String id = addTask("插件", "/list.html", "pluginsPath", jar.getPath());
        crawl(id);
        List<String> docs = idxDocs(id);
        assertEquals(2, docs.size());
        docs.forEach(d -> assertTrue(d, d.contains("#DRECONTENT\n[PLUGIN]") && d.contains("#DREFIELD PLUS=\"plus\"")));

        // The ?bad query keeps this task's hits apart from the first task's /list.html, and
        // none.jar does not exist.
        String bad = addTask("缺插件", "/list.html?bad", "pluginsPath", new File(tmp.getRoot(), "none.jar").getPath());
        taskJob.generateAndCleanTaskListJob();
        taskJob.commonTaskJob();
        // 出错的任务重新下发两次后记为出错
        for (int i = 0; i < 5 && (int) row("SELECT taskStatus FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", bad).get("taskStatus") != -1; i++) {
            awaitEnd(CommonProperty.COMMON_TASK_REGISTER_MAP, bad);
            taskJob.commonTaskJob();
        }
        assertEquals(-1, row("SELECT taskStatus FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", bad).get("taskStatus"));
        assertEquals("任务出错!", row("SELECT memo FROM DISSPIDER_SPIDER_TASK_LOG WHERE taskId = ?", bad).get("memo"));
        // The failing task never requested its list page.
        assertEquals(0, hits("/list.html?bad"));
        assertFalse(CommonProperty.COMMON_TASK_REGISTER_MAP.containsKey(bad));
    }

    @Test
    public void resetRunningTaskStatusPutsRunningTasksBackAndEmptiesTheTaskList() throws Exception {
        // Ids with no task-info row, added to taskIds so tearDown removes their status, list and
        // source rows.
        String running = "tjt-" + UUID.randomUUID(), updating = "tjt-" + UUID.randomUUID(), source = "tjt-" + UUID.randomUUID();
        taskIds.addAll(Arrays.asList(running, updating, source));
        jdbcTemplate.update("INSERT INTO DISSPIDER_SPIDER_TASK_STATUS (id, taskStatus, initStartTime, updateNum, spiderTaskInfo_id) VALUES (UUID(), 1, NOW(), 0, ?)", running);
        jdbcTemplate.update("INSERT INTO DISSPIDER_SPIDER_TASK_STATUS (id, taskStatus, lastUpdateStartTime, updateNum, spiderTaskInfo_id) VALUES (UUID(), 3, NOW(), 1, ?)", updating);
        jdbcTemplate.update("INSERT INTO DISSPIDER_TASKLIST_TEMP (id, taskId, status) VALUES (UUID(), ?, 1)", running);
        jdbcTemplate.update("INSERT INTO DISSPIDER_SPIDER_SOURCE_INFO (id, keyword, type, taskStatus) VALUES (?, 'k', ?, 1)", source, keyType);
        // The flag is static; it is saved, set to true so the reset runs, and restored in finally.
        Object flag = ReflectionTestUtils.getField(TaskJob.class, "needResetRunningTaskStatus");
        ReflectionTestUtils.setField(TaskJob.class, "needResetRunningTaskStatus", true);
        try {
            taskJob.resetRunningTaskStatus();
            assertEquals(false, ReflectionTestUtils.getField(TaskJob.class, "needResetRunningTaskStatus"));
        } finally {
            ReflectionTestUtils.setField(TaskJob.class, "needResetRunningTaskStatus", flag);
        }
        Map<String, Object> init = row("SELECT taskStatus, initStartTime FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", running);
        Map<String, Object> update = row("SELECT taskStatus, lastUpdateStartTime FROM DISSPIDER_SPIDER_TASK_STATUS WHERE spiderTaskInfo_id = ?", updating);
        // The running task goes from 1 to 0 with initStartTime cleared; the updating task goes
        // from 3 to 4 with lastUpdateStartTime cleared.
        assertEquals(Arrays.asList(0, null, 4, null), Arrays.asList(init.get("taskStatus"), init.get("initStartTime"), update.get("taskStatus"), update.get("lastUpdateStartTime")));
        // The count has no filter, so the reset empties the whole task list, not only these rows.
        assertEquals(0, count("SELECT COUNT(*) FROM DISSPIDER_TASKLIST_TEMP"));
        // The running source task goes from 1 to 2.
        assertEquals(2, row("SELECT taskStatus FROM DISSPIDER_SPIDER_SOURCE_INFO WHERE id = ?", source).get("taskStatus"));
    }

    @Test
    public void dispatchTakesNoMoreTasksThanThereAreFreeSlots() throws Exception {
        // A static limit, lowered to one free slot and restored in finally so later tests get the
        // usual value.
        int max = CommonProperty.maxCommonTaskNum;
        CommonProperty.maxCommonTaskNum = 1;
        try {
            addTask("名额一", "/list.html");
            // The ?2 query makes this task's URL differ from the first.
            addTask("名额二", "/list.html?2");
            taskJob.generateAndCleanTaskListJob();
            taskJob.commonTaskJob();
            // Only one queued row moves to status 1 when there is a single slot.
            assertEquals(1, count("SELECT COUNT(*) FROM DISSPIDER_TASKLIST_TEMP WHERE status = 1"));
            // Waits for the dispatched task to end before the limit is put back.
            awaitEnd(CommonProperty.COMMON_TASK_REGISTER_MAP, jdbcTemplate.queryForObject("SELECT taskId FROM DISSPIDER_TASKLIST_TEMP WHERE status = 1", String.class));
        } finally {
            CommonProperty.maxCommonTaskNum = max;
        }
    }

    @Test
    public void aFetchThatThrowsIsCountedAndTheTaskStillEnds() throws Exception {
        // The real agent is kept both to delegate to and to restore afterwards.
        AgentMethod agent = (AgentMethod) ReflectionTestUtils.getField(commonTaskAnalyzeMethod, "agentMethod");
        AgentMethod failing = new AgentMethod() {
            @Override
            public AgentResponse getAgentResponse(AgentPara para, boolean returnContent) {
                // The whole URL must match, so only /a2.html and /detail2.html throw.
                if (para.getUrl().matches(".*/(a2|detail2)\\.html")) {
                    throw new IllegalStateException("fetch failed");
                }
                return agent.getAgentResponse(para, returnContent);
            }
        };
        ReflectionTestUtils.setField(commonTaskAnalyzeMethod, "agentMethod", failing);
        ReflectionTestUtils.setField(sourceTaskAnalyzeMethod, "agentMethod", failing);
        try {
            String id = addTask("抛错", "/list.html");
            crawl(id);
            // Only /a1.html is indexed, and the failed fetch shows up as errUrlNum 1.
            assertEquals(1, idxDocs(id).size());
            assertEquals(1, row("SELECT errUrlNum FROM DISSPIDER_SPIDER_TASK_LOG WHERE taskId = ?", id).get("errUrlNum"));

            // The source task uses the same failing agent and still ends DONE, having fetched
            // /detail1.html once.
            String sourceId = addKeyword("0", site + "/search.html?q=${KEYWORD}", "", "1");
            taskJob.sourceTaskJob();
            assertEquals("DONE", awaitEnd(CommonProperty.SOURCE_TASK_REGISTER_MAP, sourceId).getString("status"));
            assertEquals(1, hits("/detail1.html"));
        } finally {
            ReflectionTestUtils.setField(commonTaskAnalyzeMethod, "agentMethod", agent);
            ReflectionTestUtils.setField(sourceTaskAnalyzeMethod, "agentMethod", agent);
        }
    }

    @Test
    public void aRetriedEntryPageQueuesItsPageUrlsOnce() throws Exception {
        // Classification "1" with an entry page that returns 404; the page parameter's <%=i%>
        // becomes the page number, so page 1 is /search.html?p=1&q=flood.
        String id = addKeyword("1", site + "/fail.html?q=${KEYWORD}", site + "/search.html?p=<%=i%>&q=${KEYWORD}", "1");
        taskJob.sourceTaskJob();
        awaitEnd(CommonProperty.SOURCE_TASK_REGISTER_MAP, id);
        // 入口页出错后重试两次，分页地址只抓一次
        assertEquals(Arrays.asList(3, 1), Arrays.asList(hits("/fail.html?q=flood"), hits("/search.html?p=1&q=flood")));
    }
}
