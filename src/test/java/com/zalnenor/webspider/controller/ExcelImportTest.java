/*
 * Round-trips spider tasks and meta-search tasks through the HTTP endpoints. Rows are inserted
 * straight into the database with JdbcTemplate, exported as workbooks, edited in memory with POI,
 * and uploaded again, both with and without cover. Each task, group, source and source config a
 * test creates carries a marker unique to the test instance in its URL, name, text, keyword or key
 * type, and the @After method deletes rows by that marker. Results are checked through the JSON
 * responses and by reading the tables back directly.
 */
package com.zalnenor.webspider.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalnenor.webspider.ContextTestBase;
import com.zalnenor.webspider.util.ExcelUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Batch import and export of tasks and meta-search tasks through Excel files.
 */
public class ExcelImportTest extends ContextTestBase {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own marker and
     * cleanUp removes only that test's rows.
     */
    private final String mark = "ExcelImportTest-" + UUID.randomUUID();
    /**
     * Every task URL starts with this, which is how cleanUp finds the tasks and, through them,
     * their configs and rules.
     */
    private final String urlBase = "http://127.0.0.1/" + mark + "/";

    @After
    public void cleanUp() {
        // Child rows are deleted before their parents, because these sub-selects reach rules,
        // configs and status rows through the tasks, which must still exist when those deletes
        // run.
        String taskIds = "select id from DISSPIDER_SPIDER_TASK_INFO where mainUrl like ?";
        // A nested sub-select with a single placeholder, so each delete below passes the URL
        // pattern once.
        String configIds = "select id from DISSPIDER_SPIDER_TASK_COMMON_CONFIG where spiderTaskInfo_id in (" + taskIds + ")";
        for (String table : new String[] {"DISSPIDER_REGEXP_CONF", "DISSPIDER_XPATH_CONF", "DISSPIDER_EXPORT_INFO"}) {
            jdbcTemplate.update("delete from " + table + " where taskConfig_id in (" + configIds + ")", urlBase + "%");
        }
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_TASK_COMMON_CONFIG where spiderTaskInfo_id in (" + taskIds + ")", urlBase + "%");
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_TASK_STATUS where spiderTaskInfo_id in (" + taskIds + ")", urlBase + "%");
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_TASK_INFO where mainUrl like ?", urlBase + "%");
        // Groups, sources and source configs are found by the marker prefix instead, e.g. keywords
        // mark-kw1 and mark-kw2 and key type mark-type.
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_TASK_CLASS where text like ?", mark + "%");
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_SOURCE_INFO where keyword like ?", mark + "%");
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_SOURCE_CONFIG where keyType like ?", mark + "%");
    }

    @Test
    public void templatesHoldTheHeaderRows() throws Exception {
        // The expected headers are built with ExcelUtils itself, so the check is that each
        // template download carries the same header texts in the same order, not any fixed list.
        XSSFWorkbook expected = new XSSFWorkbook();
        ExcelUtils.writeHeadXlsx(expected.createSheet());
        ExcelUtils.writeMetaHeadXlsx(expected.createSheet());
        assertEquals(headers(expected.getSheetAt(0)), headers(download(get("/spiderHtmlTask/downTaskTemplate"))));
        assertEquals(headers(expected.getSheetAt(1)), headers(download(get("/spiderSource/downTaskTemplate"))));
    }

    @Test
    public void exportedTasksImportAgain() throws Exception {
        String classId = insertClass();
        String taskId = insertTask(classId, "a", 0);
        // Exported before the group-less task exists, so this workbook holds only the header and
        // the row for task a.
        XSSFWorkbook book = download(post("/spiderHtmlTask/exportTask").param("treeClassId", classId));
        // 全部 (root) exports the tasks of every group, and those of none
        insertTask("", "nogroup", 0);
        // Header plus tasks a and nogroup, both found by the marker search: 3 rows.
        assertEquals(3, download(post("/spiderHtmlTask/exportTask").param("treeClassId", "root").param("searchQt", mark)).getSheetAt(0).getPhysicalNumberOfRows());
        // a second row whose group does not exist, and a new name for the exported one
        Sheet sheet = book.getSheetAt(0);
        // Row 2 starts as a copy of task a's row, then gets a new URL and a group text that
        // matches no group; row 1 keeps a's URL but gets a new name.
        copyRow(sheet, 1, 2);
        sheet.getRow(2).getCell(column(sheet, "任务URL")).setCellValue(urlBase + "b");
        sheet.getRow(2).getCell(column(sheet, "任务分组")).setCellValue(mark + "-none");
        sheet.getRow(1).getCell(column(sheet, "任务名称")).setCellValue(mark + "-renamed");
        MockMultipartFile file = new MockMultipartFile("file", "tasks.xlsx", null, bytes(book));

        // Pretreatment lists only the row whose URL already exists, by its Excel row number 2; the
        // copied row with the new URL is not listed.
        JSONObject pre = call(fileUpload("/spiderHtmlTask/pretreatment").file(file).param("crawlType", "0"));
        assertEquals("[\"第 2 行任务已存在，存在的任务url是：" + urlBase + "a\"]", pre.getString("errData"));

        // Without cover neither row is imported: task a keeps its old name, and the count after
        // the last colon in msg is 2.
        JSONObject kept = call(fileUpload("/spiderHtmlTask/uploadTaskExcle").file(file).param("crawlType", "0"));
        assertEquals(0, kept.getIntValue("successTaskNum"));
        assertTrue(kept.getString("msg"), kept.getString("msg").endsWith(":2"));
        assertEquals(mark + "-a", taskName(taskId));

        // With cover=1 task a is overwritten and renamed, while the row with the missing group is
        // still not imported, so the trailing count drops to 1.
        JSONObject covered = call(fileUpload("/spiderHtmlTask/uploadTaskExcle").file(file)
                .param("crawlType", "0").param("cover", "1"));
        assertEquals(1, covered.getIntValue("successTaskNum"));
        assertTrue(covered.getString("msg"), covered.getString("msg").endsWith(":1"));
        assertEquals(mark + "-renamed", taskName(taskId));
    }

    @Test
    public void regexRulesImportWithCrawlType1() throws Exception {
        String classId = insertClass();
        // Method 1 gives the task one regex rule with tempName title, plus one export item, so the
        // export carries non-empty regex and export JSON.
        String taskId = insertTask(classId, "a", 1);
        XSSFWorkbook book = download(post("/spiderHtmlTask/exportTask").param("treeClassId", classId));
        MockMultipartFile file = new MockMultipartFile("file", "tasks.xlsx", null, bytes(book));

        // Reimporting with crawlType 1 and cover writes the rules from the file back to the task.
        JSONObject covered = call(fileUpload("/spiderHtmlTask/uploadTaskExcle").file(file)
                .param("crawlType", "1").param("cover", "1"));
        assertEquals(1, covered.getIntValue("successTaskNum"));
        // Reads the rules on the task's method 1 config; the tempName comes back as TITLE, though
        // it was inserted as title.
        List<String> rules = jdbcTemplate.queryForList("select concat(r.tempName, ' ', r.regex) from DISSPIDER_REGEXP_CONF r"
                + " join DISSPIDER_SPIDER_TASK_COMMON_CONFIG c on c.id = r.taskConfig_id"
                + " where c.spiderTaskInfo_id = ? and c.method = 1", String.class, taskId);
        assertEquals("[TITLE <h1>(.*?)</h1>]", rules.toString());
    }

    @Test
    public void exportedMetaTasksImportAgain() throws Exception {
        // Only mark-type has a source config, so kw1 has a config and kw2, typed mark-noconfig,
        // has none.
        String keyType = mark + "-type";
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_SOURCE_CONFIG (id, name, keyType, type) values (?, ?, ?, 2)",
                UUID.randomUUID().toString(), mark, keyType);
        insertSource(mark + "-kw1", keyType);
        insertSource(mark + "-kw2", mark + "-noconfig");
        XSSFWorkbook book = download(post("/spiderSource/exportTask").param("searchQt", mark));
        Sheet sheet = book.getSheetAt(0);
        // Both exported rows, kw1 and kw2, get C1 set to new.
        for (int i = 1; i <= 2; i++) {
            sheet.getRow(i).getCell(column(sheet, "C1")).setCellValue("new");
        }
        MockMultipartFile file = new MockMultipartFile("file", "meta.xlsx", null, bytes(book));

        // Without cover, kw1 already exists and kw2 has no config, so nothing is imported.
        JSONObject kept = call(fileUpload("/spiderSource/uploadTaskExcle").file(file));
        assertEquals("导入成功0条,无配置1条,已存在1条", kept.getString("message"));
        // With cover kw1 is overwritten; kw2 still has no config, so its c1 stays old, and
        // ordering by keyword gives [new, old].
        JSONObject covered = call(fileUpload("/spiderSource/uploadTaskExcle").file(file).param("cover", "1"));
        assertEquals("导入成功1条,无配置1条,已存在0条", covered.getString("message"));
        assertEquals("[new, old]", jdbcTemplate.queryForList("select c1 from DISSPIDER_SPIDER_SOURCE_INFO"
                + " where keyword like ? order by keyword", String.class, mark + "%").toString());
    }

    private String insertClass() {
        String id = UUID.randomUUID().toString();
        // The group text is the marker itself, so cleanUp's prefix match removes it.
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_TASK_CLASS (id, text, sort) values (?, ?, 1)", id, mark);
        return id;
    }

    /** A task with its config; method 1 adds one regex rule and its export item. */
    private String insertTask(String classId, String path, int method) {
        String id = UUID.randomUUID().toString();
        String configId = UUID.randomUUID().toString();
        // crules, render, dupliction, initDepth and updateDepth get values because readXlsx
        // requires them on reimport; an empty exported cell would fail the row.
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_TASK_INFO (id, taskName, mainUrl, classId, crules, render,"
                + " dupliction, initDepth, updateDepth, status, lastmodify) values (?, ?, ?, ?, 0, 0, 0, 1, 1, 0, now())",
                id, mark + "-" + path, urlBase + path, classId);
        // proxy is set for the same reason, since readXlsx treats it as required.
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_TASK_COMMON_CONFIG (id, proxy, method, spiderTaskInfo_id)"
                + " values (?, 0, ?, ?)", configId, method, id);
        if (method == 1) {
            // The regex and export rows hang off the config through taskConfig_id, which cleanUp
            // uses to delete them.
            jdbcTemplate.update("insert into DISSPIDER_REGEXP_CONF (id, tempName, regex, pid, type, taskConfig_id)"
                    + " values (?, 'title', '<h1>(.*?)</h1>', 'ROOT', 1, ?)", UUID.randomUUID().toString(), configId);
            jdbcTemplate.update("insert into DISSPIDER_EXPORT_INFO (id, indexName, type, doValue, taskConfig_id)"
                    + " values (?, 'DRETITLE', 0, '[@TITLE@]', ?)", UUID.randomUUID().toString(), configId);
        }
        return id;
    }

    private void insertSource(String keyword, String type) {
        // c1 starts as old, the value the meta test expects to survive on a row that is not
        // imported.
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_SOURCE_INFO (id, keyword, type, spiderRole, taskStatus, c1,"
                + " pageNumber) values (?, ?, ?, 6, 2, 'old', '1')", UUID.randomUUID().toString(), keyword, type);
    }

    private String taskName(String id) {
        return jdbcTemplate.queryForObject("select taskName from DISSPIDER_SPIDER_TASK_INFO where id = ?", String.class, id);
    }

    private XSSFWorkbook download(org.springframework.test.web.servlet.RequestBuilder request) throws Exception {
        // The response body is parsed directly as an .xlsx workbook, so a body that is not a
        // workbook makes the constructor throw and fails the test.
        byte[] body = mvc.perform(request).andReturn().getResponse().getContentAsByteArray();
        return new XSSFWorkbook(new ByteArrayInputStream(body));
    }

    private JSONObject call(org.springframework.test.web.servlet.RequestBuilder request) throws Exception {
        // Parses the response body as a JSON object so single fields can be checked.
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    private static String headers(XSSFWorkbook book) {
        return headers(book.getSheetAt(0));
    }

    private static String headers(XSSFSheet sheet) {
        // Header texts are joined with '|', so both their text and their order are compared.
        StringBuilder sb = new StringBuilder();
        for (Cell cell : sheet.getRow(0)) {
            sb.append(cell.getStringCellValue()).append('|');
        }
        return sb.toString();
    }

    private static int column(Sheet sheet, String head) {
        for (Cell cell : sheet.getRow(0)) {
            if (head.equals(cell.getStringCellValue())) {
                return cell.getColumnIndex();
            }
        }
        // An unknown header fails the test, with that header text as the message.
        throw new IllegalArgumentException(head);
    }

    private static void copyRow(Sheet sheet, int from, int to) {
        Row target = sheet.createRow(to);
        for (Cell cell : sheet.getRow(from)) {
            // Cells keep their column index and type; numeric cells are copied as numbers and all
            // others through getStringCellValue, which covers the string cells writeRow produces.
            Cell copy = target.createCell(cell.getColumnIndex(), cell.getCellTypeEnum());
            switch (cell.getCellTypeEnum()) {
                case NUMERIC: copy.setCellValue(cell.getNumericCellValue()); break;
                default: copy.setCellValue(cell.getStringCellValue());
            }
        }
    }

    private static byte[] bytes(XSSFWorkbook book) throws IOException {
        // Serializes the edited workbook so it can be uploaded as a MockMultipartFile.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }
}
