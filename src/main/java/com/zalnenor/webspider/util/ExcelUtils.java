/*
 * Converts spider tasks and meta-search tasks to and from .xlsx sheets. Two column tables, each
 * pairing a field key with its header text, drive both directions: writeHead puts the header texts
 * in row 0 and writeRow puts each value in the column of its key, while readRows maps header text
 * back to keys. Because of this, column order in an imported file does not matter, and a column
 * missing from the header is simply missing from the row map. readXlsx validates every row and
 * records a per-row status and message instead of throwing. readMetaXlsx keeps only rows with a
 * search word and lets bad numbers fall back silently. Nothing is shared between calls beyond the
 * constant tables.
 */
package com.zalnenor.webspider.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

import com.alibaba.fastjson.JSON;
import com.zalnenor.webspider.domain.SpiderSourceInfo;
import com.zalnenor.webspider.domain.SpiderTaskCommonConfig;
import com.zalnenor.webspider.domain.SpiderTaskInfo;
import com.zalnenor.webspider.entity.ProjectImportExcel;

/**
 * 任务批量导入导出的Excel读写。第一行是表头, 读取时按表头文字找到各列, 所以导出的文件可以原样再导入。
 */
public class ExcelUtils {

    /**
     * Used only by readRows, to log a workbook that cannot be opened or parsed before it returns
     * null.
     */
    private static final Logger logger = LoggerFactory.getLogger(ExcelUtils.class);

    /** 采集任务的列: 字段名, 表头 */
    private static final String[][] TASK_COLUMNS = {
            {"name", "任务名称"}, {"url", "任务URL"}, {"taskClass", "任务分组"}, {"type", "分类名称"},
            {"indexDb", "索引库"}, {"siteCode", "网站编码"}, {"crules", "翻页规则"}, {"render", "采集方式"},
            {"dupliction", "文章去重"}, {"initDepth", "初始化抓取深度"}, {"updateDepth", "更新抓取深度"},
            {"updateTimeType", "更新时间类型"}, {"updateMinute", "更新间隔分钟"}, {"proxy", "是否代理"},
            {"proxyUrl", "代理地址"}, {"proxyPort", "代理端口"}, {"pageParam", "翻页参数"},
            {"sheng", "省"}, {"shi", "市"}, {"xian", "县"}, {"pluginsPath", "插件路径"},
            {"c1", "C1"}, {"c2", "C2"}, {"c3", "C3"}, {"c4", "C4"}, {"c5", "C5"}, {"c6", "C6"},
            {"c7", "C7"}, {"c8", "C8"}, {"c9", "C9"},
            {"u0", "U0"}, {"u1", "U1"}, {"u2", "U2"}, {"u3", "U3"}, {"u4", "U4"}, {"u5", "U5"},
            {"u6", "U6"}, {"u7", "U7"}, {"u8", "U8"}, {"u9", "U9"}, {"u10", "U10"}, {"u11", "U11"},
            {"u12", "U12"}, {"u13", "U13"}, {"u14", "U14"}, {"u15", "U15"}, {"u16", "U16"}, {"u17", "U17"},
            {"u18", "U18"}, {"u19", "U19"}, {"u20", "U20"}, {"u21", "U21"}, {"u22", "U22"}, {"u23", "U23"},
            {"template", "正则模版"}, {"regex", "正则规则"}, {"xpath", "XPath规则"}, {"export", "导出配置"}};

    /** 元搜索任务的列: 字段名, 表头 */
    private static final String[][] META_COLUMNS = {
            {"keyword", "搜索词"}, {"type", "类别"}, {"spiderRole", "抓取间隔小时"}, {"taskStatus", "任务状态"},
            {"pageNumber", "页数"}, {"sleepTime", "延时毫秒"}, {"threadNum", "抓取线程"},
            {"c1", "C1"}, {"c2", "C2"}, {"c3", "C3"}, {"c4", "C4"}, {"c5", "C5"}, {"c6", "C6"},
            {"c7", "C7"}, {"c8", "C8"}, {"c9", "C9"}};

    /**
     * Key under which readRows stores the 1-based Excel row number in each row map; the leading
     * '#' keeps it apart from every field key in both column tables, so it never collides with a
     * column value.
     */
    private static final String ROW_INDEX = "#rowIndex";

    /**
     * 读取采集任务导入文件。可导入的行 status=1, 其余行 status=0 并在 msg 中说明原因; rowIndex 是Excel中的行号。
     *
     * @return 文件无法读取时返回 null
     */
    public static List<ProjectImportExcel> readXlsx(MultipartFile file) {
        // Null means the file could not be opened or has no header row; it is passed on as null,
        // so callers can tell that apart from a file with only a header, which yields an empty
        // list.
        List<Map<String, String>> rows = readRows(file, TASK_COLUMNS);
        if (rows == null) {
            return null;
        }
        List<ProjectImportExcel> list = new ArrayList<ProjectImportExcel>();
        for (Map<String, String> row : rows) {
            // Errors are collected per row, so one row lists all of its problems at once and a bad
            // row never stops the rows after it.
            List<String> errors = new ArrayList<String>();
            ProjectImportExcel p = new ProjectImportExcel();
            // Always present, because readRows adds the row number to every row it returns.
            p.setRowIndex(Integer.valueOf(row.get(ROW_INDEX)));
            // str turns a column missing from the header into an empty string, so these text
            // fields are never null; a missing name or URL column therefore shows up as the
            // blank-value errors below, not as a separate message.
            p.setName(str(row, "name")).setUrl(str(row, "url")).setTaskClass(str(row, "taskClass"))
                    .setType(str(row, "type")).setIndexDb(str(row, "indexDb")).setSiteCode(str(row, "siteCode"))
                    .setProxyUrl(str(row, "proxyUrl")).setProxyPort(str(row, "proxyPort"))
                    .setPageParam(str(row, "pageParam")).setSheng(str(row, "sheng")).setShi(str(row, "shi"))
                    .setXian(str(row, "xian")).setPluginsPath(str(row, "pluginsPath"))
                    .setC1(str(row, "c1")).setC2(str(row, "c2")).setC3(str(row, "c3"))
                    .setC4(str(row, "c4")).setC5(str(row, "c5")).setC6(str(row, "c6"))
                    .setTemplate(str(row, "template"));
            if (StringUtils.isBlank(p.getName())) {
                errors.add("任务名称不能为空");
            }
            if (StringUtils.isBlank(p.getUrl())) {
                errors.add("任务URL不能为空");
            }
            // Checked against null, not blank: readRows stores an empty cell as "", so only a
            // header lacking the 任务分组 column lands here, while an empty group cell passes this
            // check.
            if (row.get("taskClass") == null) {
                errors.add("缺少任务分组列");
            }
            // 必填数字, 任务运行时按int读取
            p.setCrules(num(row, "crules", null, errors)).setRender(num(row, "render", null, errors))
                    .setDupliction(num(row, "dupliction", null, errors))
                    .setInitDepth(num(row, "initDepth", null, errors))
                    .setUpdateDepth(num(row, "updateDepth", null, errors))
                    .setProxy(num(row, "proxy", null, errors));
            // 可空数字, 空时取任务的默认值
            p.setUpdateTimeType(num(row, "updateTimeType", 0, errors)).setUpdateMinute(num(row, "updateMinute", 5, errors))
                    .setC7(num(row, "c7", 0, errors)).setC8(num(row, "c8", 0, errors)).setC9(num(row, "c9", 0, errors));
            // Each U column falls back to 0 when its cell is empty or its column is absent; a
            // non-numeric value still adds an error, and the row is left with 0.
            p.setU0(num(row, "u0", 0, errors)).setU1(num(row, "u1", 0, errors)).setU2(num(row, "u2", 0, errors))
                    .setU3(num(row, "u3", 0, errors)).setU4(num(row, "u4", 0, errors)).setU5(num(row, "u5", 0, errors))
                    .setU6(num(row, "u6", 0, errors)).setU7(num(row, "u7", 0, errors)).setU8(num(row, "u8", 0, errors))
                    .setU9(num(row, "u9", 0, errors)).setU10(num(row, "u10", 0, errors))
                    .setU11(num(row, "u11", 0, errors)).setU12(num(row, "u12", 0, errors))
                    .setU13(num(row, "u13", 0, errors)).setU14(num(row, "u14", 0, errors))
                    .setU15(num(row, "u15", 0, errors)).setU16(num(row, "u16", 0, errors))
                    .setU17(num(row, "u17", 0, errors)).setU18(num(row, "u18", 0, errors))
                    .setU19(num(row, "u19", 0, errors)).setU20(num(row, "u20", 0, errors))
                    .setU21(num(row, "u21", 0, errors)).setU22(num(row, "u22", 0, errors))
                    .setU23(num(row, "u23", 0, errors));
            // 规则和导出配置是JSON数组, 导入时直接解析
            p.setRegex(jsonArray(row, "regex", errors)).setXpath(jsonArray(row, "xpath", errors))
                    .setExport(jsonArray(row, "export", errors));
            // Status 1 marks a row ready for import; otherwise status is 0 and msg carries every
            // error joined by ';', e.g. "任务名称不能为空;翻页规则不能为空" for a row lacking both a name and
            // 翻页规则.
            if (errors.isEmpty()) {
                p.setStatus(1);
            } else {
                p.setStatus(0).setMsg(StringUtils.join(errors, ";"));
            }
            // Invalid rows stay in the result too, in sheet order, so the caller can report them
            // by rowIndex.
            list.add(p);
        }
        return list;
    }

    /**
     * 读取元搜索任务导入文件, 没有搜索词的行不读取。数字列为空或无效时留空, c7~c9为0。
     *
     * @return 不返回 null, 文件无法读取时返回空列表
     */
    public static List<SpiderSourceInfo> readMetaXlsx(MultipartFile file) {
        // Created first so that an unreadable file yields this empty list instead of null.
        List<SpiderSourceInfo> list = new ArrayList<SpiderSourceInfo>();
        List<Map<String, String>> rows = readRows(file, META_COLUMNS);
        if (rows == null) {
            return list;
        }
        for (Map<String, String> row : rows) {
            // A blank keyword drops the row entirely with no status or message, unlike readXlsx,
            // which reports every non-empty row.
            if (StringUtils.isBlank(row.get("keyword"))) {
                continue;
            }
            SpiderSourceInfo info = new SpiderSourceInfo();
            info.setKeyword(str(row, "keyword"));
            info.setType(str(row, "type"));
            // Passing null errors makes num silently return its default: here null for an empty or
            // non-integer value, e.g. "6h" gives null.
            info.setSpiderRole(num(row, "spiderRole", null, null));
            info.setTaskStatus(num(row, "taskStatus", null, null));
            // The page number is kept as text, so no integer check is made on it.
            info.setPageNumber(str(row, "pageNumber"));
            info.setSleepTime(num(row, "sleepTime", null, null));
            info.setThreadNum(num(row, "threadNum", null, null));
            info.setC1(str(row, "c1"));
            info.setC2(str(row, "c2"));
            info.setC3(str(row, "c3"));
            info.setC4(str(row, "c4"));
            info.setC5(str(row, "c5"));
            info.setC6(str(row, "c6"));
            // c7 to c9 fall back to 0 rather than null for empty or invalid values.
            info.setC7(num(row, "c7", 0, null));
            info.setC8(num(row, "c8", 0, null));
            info.setC9(num(row, "c9", 0, null));
            list.add(info);
        }
        return list;
    }

    /**
     * Row 0 receives the header texts in TASK_COLUMNS order, so data rows go from index 1 on,
     * which is also where readRows starts reading.
     */
    public static void writeHeadXlsx(XSSFSheet sheet) {
        writeHead(sheet, TASK_COLUMNS);
    }

    /**
     * The map is keyed by field name and writeRow places each value by TASK_COLUMNS order, so the
     * order of the puts here does not matter; taskClassText is written as given into the 任务分组
     * column.
     */
    public static void writeRowXlsx(int rowIndex, XSSFSheet sheet, SpiderTaskInfo taskInfo,
            SpiderTaskCommonConfig commonConfig, String regexJson, String xpathJson, String exportJson,
            String taskClassText) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("name", taskInfo.getTaskName());
        values.put("url", taskInfo.getMainUrl());
        values.put("taskClass", taskClassText);
        values.put("type", taskInfo.getClassificationName());
        values.put("indexDb", taskInfo.getIndexdb());
        values.put("siteCode", taskInfo.getSiteCode());
        values.put("crules", taskInfo.getCrules());
        values.put("render", taskInfo.getRender());
        values.put("dupliction", taskInfo.getDupliction());
        values.put("initDepth", taskInfo.getInitDepth());
        values.put("updateDepth", taskInfo.getUpdateDepth());
        values.put("updateTimeType", taskInfo.getUpdateTimeType());
        values.put("updateMinute", taskInfo.getUpdateMinute());
        // The proxy settings and the page parameter come from the common config, not from the
        // task.
        values.put("proxy", commonConfig.getProxy());
        values.put("proxyUrl", commonConfig.getProxyUrl());
        values.put("proxyPort", commonConfig.getProxyPort());
        values.put("pageParam", commonConfig.getPageParam());
        values.put("sheng", taskInfo.getSheng());
        values.put("shi", taskInfo.getShi());
        values.put("xian", taskInfo.getXian());
        values.put("pluginsPath", taskInfo.getPluginsPath());
        values.put("c1", taskInfo.getC1());
        values.put("c2", taskInfo.getC2());
        values.put("c3", taskInfo.getC3());
        values.put("c4", taskInfo.getC4());
        values.put("c5", taskInfo.getC5());
        values.put("c6", taskInfo.getC6());
        values.put("c7", taskInfo.getC7());
        values.put("c8", taskInfo.getC8());
        values.put("c9", taskInfo.getC9());
        // The 24 U values are listed in order so that index i lands under the key "u" + i, e.g.
        // getU7() goes to u7.
        Integer[] u = {taskInfo.getU0(), taskInfo.getU1(), taskInfo.getU2(), taskInfo.getU3(), taskInfo.getU4(),
                taskInfo.getU5(), taskInfo.getU6(), taskInfo.getU7(), taskInfo.getU8(), taskInfo.getU9(),
                taskInfo.getU10(), taskInfo.getU11(), taskInfo.getU12(), taskInfo.getU13(), taskInfo.getU14(),
                taskInfo.getU15(), taskInfo.getU16(), taskInfo.getU17(), taskInfo.getU18(), taskInfo.getU19(),
                taskInfo.getU20(), taskInfo.getU21(), taskInfo.getU22(), taskInfo.getU23()};
        for (int i = 0; i < u.length; i++) {
            values.put("u" + i, u[i]);
        }
        // The rule texts are written unchanged; readXlsx later accepts each one only if it is
        // empty or parses as a JSON array.
        values.put("regex", regexJson);
        values.put("xpath", xpathJson);
        values.put("export", exportJson);
        writeRow(rowIndex, sheet, TASK_COLUMNS, values);
    }

    public static void writeMetaHeadXlsx(XSSFSheet sheet) {
        writeHead(sheet, META_COLUMNS);
    }

    /**
     * Same scheme as writeRowXlsx, laid out by META_COLUMNS.
     */
    public static void writeMetaRowXlsx(int rowIndex, XSSFSheet sheet, SpiderSourceInfo info) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("keyword", info.getKeyword());
        values.put("type", info.getType());
        values.put("spiderRole", info.getSpiderRole());
        values.put("taskStatus", info.getTaskStatus());
        values.put("pageNumber", info.getPageNumber());
        values.put("sleepTime", info.getSleepTime());
        values.put("threadNum", info.getThreadNum());
        values.put("c1", info.getC1());
        values.put("c2", info.getC2());
        values.put("c3", info.getC3());
        values.put("c4", info.getC4());
        values.put("c5", info.getC5());
        values.put("c6", info.getC6());
        values.put("c7", info.getC7());
        values.put("c8", info.getC8());
        values.put("c9", info.getC9());
        writeRow(rowIndex, sheet, META_COLUMNS, values);
    }

    /**
     * Header cell i holds columns[i], the same index writeRow uses for that field, so headers and
     * values always line up.
     */
    private static void writeHead(XSSFSheet sheet, String[][] columns) {
        XSSFRow row = sheet.createRow(0);
        for (int i = 0; i < columns.length; i++) {
            row.createCell(i).setCellValue(columns[i][1]);
        }
    }

    /**
     * A null value leaves its cell uncreated; readRows reads a missing cell as "", so a null
     * exported field comes back empty, which is an error for a required number and the default for
     * an optional one.
     */
    private static void writeRow(int rowIndex, XSSFSheet sheet, String[][] columns, Map<String, Object> values) {
        XSSFRow row = sheet.createRow(rowIndex);
        for (int i = 0; i < columns.length; i++) {
            Object value = values.get(columns[i][0]);
            if (value == null) {
                continue;
            }
            XSSFCell cell = row.createCell(i);
            // Numbers become numeric cells through doubleValue; DataFormatter shows a whole number
            // such as 5.0 as "5", which Integer.valueOf accepts on reimport.
            if (value instanceof Number) {
                cell.setCellValue(((Number) value).doubleValue());
            } else {
                // Anything else, including the JSON rule texts, is stored as its toString text.
                cell.setCellValue(value.toString());
            }
        }
    }

    /**
     * 读取第一个工作表。表头中有的列以字段名为键(空单元格为""), 没有的列不放入; 空行跳过。
     *
     * @return 文件无法读取时返回 null
     */
    private static List<Map<String, String>> readRows(MultipartFile file, String[][] columns) {
        // Header text to field key, the reverse of the column table; headers must match exactly
        // once trimmed.
        Map<String, String> fieldByHead = new HashMap<String, String>();
        for (String[] column : columns) {
            fieldByHead.put(column[1], column[0]);
        }
        // DataFormatter gives each cell's displayed text, so numeric and string cells both come
        // out as strings.
        DataFormatter formatter = new DataFormatter();
        // try-with-resources closes both the stream and the workbook; WorkbookFactory picks the
        // workbook format from the stream content.
        try (InputStream in = file.getInputStream(); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            // Only the first sheet is read, and its row 0 must hold the headers; a sheet without a
            // row 0 is treated like an unreadable file.
            Row head = sheet.getRow(0);
            if (head == null) {
                return null;
            }
            Map<String, Integer> indexByField = new LinkedHashMap<String, Integer>();
            // Unknown header texts are ignored, so extra columns do no harm; if a known header
            // appears twice, the later column wins because put replaces the stored index.
            for (Cell cell : head) {
                String field = fieldByHead.get(formatter.formatCellValue(cell).trim());
                if (field != null) {
                    indexByField.put(field, cell.getColumnIndex());
                }
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            // Data starts at index 1, and getLastRowNum is inclusive; getRow returns null for rows
            // never created, which are skipped.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                Map<String, String> values = new HashMap<String, String>();
                boolean blank = true;
                // Only recognized columns are read, so a row whose text sits only in unknown
                // columns counts as blank.
                for (Map.Entry<String, Integer> entry : indexByField.entrySet()) {
                    Cell cell = row.getCell(entry.getValue());
                    String value = cell == null ? "" : formatter.formatCellValue(cell).trim();
                    values.put(entry.getKey(), value);
                    // blank stays true only while every value read so far is empty.
                    blank = blank && value.isEmpty();
                }
                if (!blank) {
                    // Stored as index + 1 to match the row number Excel shows: sheet index 1, the
                    // first data row, becomes "2".
                    values.put(ROW_INDEX, String.valueOf(i + 1));
                    rows.add(values);
                }
            }
            return rows;
        } catch (Exception e) {
            logger.error("读取Excel文件失败: " + file.getOriginalFilename(), e);
            return null;
        }
    }

    /**
     * Returns "" when the column is absent from the header; values of present columns are already
     * trimmed.
     */
    private static String str(Map<String, String> row, String field) {
        return StringUtils.defaultString(row.get(field));
    }

    /**
     * 整数列。为空时返回 def, def 为 null 表示必填; 不是整数时返回 def 并记下错误。errors 为 null 时不记错误。
     */
    private static Integer num(Map<String, String> row, String field, Integer def, List<String> errors) {
        // value is null when the column is absent and "" when its cell is empty; both count as
        // empty.
        String value = row.get(field);
        if (StringUtils.isEmpty(value)) {
            // With a null def the field is required, e.g. an empty crules adds "翻页规则不能为空" and
            // returns null; with null errors, nothing is recorded.
            if (def == null && errors != null) {
                errors.add(head(field) + "不能为空");
            }
            return def;
        }
        try {
            // Only plain integers pass: "5" gives 5, while "5.5", "abc" or a value beyond the int
            // range throws.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            if (errors != null) {
                errors.add(head(field) + "不是有效数字: " + value);
            }
            // The default is returned after a bad value too, e.g. updateMinute "abc" records an
            // error and still yields 5.
            return def;
        }
    }

    /**
     * This only checks that non-empty text parses as a JSON array; the parse result is discarded
     * and the original text returned, so an empty cell passes as "".
     */
    private static String jsonArray(Map<String, String> row, String field, List<String> errors) {
        String value = str(row, field);
        if (!value.isEmpty()) {
            try {
                JSON.parseArray(value);
            } catch (Exception e) {
                // The failure is reported under the column's header text, e.g. "正则规则不是有效的JSON数组".
                errors.add(head(field) + "不是有效的JSON数组");
            }
        }
        return value;
    }

    /**
     * Searches only TASK_COLUMNS, which covers every field readXlsx validates; a field not found
     * there is returned as its own key.
     */
    private static String head(String field) {
        for (String[] column : TASK_COLUMNS) {
            if (column[0].equals(field)) {
                return column[1];
            }
        }
        return field;
    }
}
