/*
 * Writes an xlsx workbook in memory with ExcelUtils' header and row writers, then reads the bytes
 * back through readXlsx as an uploaded file. The test checks each row's status and message. A row
 * is ready (status 1) only if its regex rules are a JSON array and its collection mode is numeric.
 */
package com.zalnenor.webspider.util;

import static org.junit.Assert.assertEquals;

import com.zalnenor.webspider.domain.SpiderTaskCommonConfig;
import com.zalnenor.webspider.domain.SpiderTaskInfo;
import com.zalnenor.webspider.entity.ProjectImportExcel;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

public class ExcelUtilsTest {

    /** The import would fail with a JSON error, or store a task that cannot be dispatched. */
    @Test
    public void rowsWithBrokenRulesOrMissingNumbersAreNotReady() throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        XSSFSheet sheet = book.createSheet();
        ExcelUtils.writeHeadXlsx(sheet);
        SpiderTaskInfo task = new SpiderTaskInfo();
        task.setTaskName("t");
        task.setMainUrl("http://127.0.0.1/t");
        task.setInitDepth(1);
        task.setUpdateDepth(1);
        SpiderTaskCommonConfig config = new SpiderTaskCommonConfig();
        config.setProxy(0);
        ExcelUtils.writeRowXlsx(1, sheet, task, config, "[{\"tempName\":\"A\"}]", "", "", "g");
        // This row differs from row 1 only in its fifth argument, a JSON object rather than an
        // array.
        ExcelUtils.writeRowXlsx(2, sheet, task, config, "{\"tempName\":\"A\"}", "", "", "g");
        ExcelUtils.writeRowXlsx(3, sheet, task, config, "", "", "", "g");
        // This overwrites the number that writeRowXlsx put in column 7, so the row fails the
        // numeric check.
        sheet.getRow(3).getCell(7).setCellValue("快"); // 采集方式
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);

        List<ProjectImportExcel> rows = ExcelUtils.readXlsx(new MockMultipartFile("file", out.toByteArray()));
        assertEquals(1, rows.get(0).getStatus().intValue());
        assertEquals("0 正则规则不是有效的JSON数组", rows.get(1).getStatus() + " " + rows.get(1).getMsg());
        // The message quotes the bad value. The row index is 4 for zero-based sheet row 3, which
        // is the one-based spreadsheet row number.
        assertEquals("0 采集方式不是有效数字: 快 4", rows.get(2).getStatus() + " " + rows.get(2).getMsg() + " " + rows.get(2).getRowIndex());
    }
}
