/*
 * Forces the controller's private indexType field to 1 through reflection, then posts a new task
 * that names an index which does not exist. The test expects a fixed failure JSON and no task row
 * stored under the test URL. The field's prior value is saved before and written back after each
 * test, because the autowired controller is the context's bean and later tests would otherwise see
 * the change.
 */
package com.zalnenor.webspider.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.zalnenor.webspider.ContextTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Adding a task with system.intoindex.type=1 checks that its index exists.
 */
public class SpiderHtmlTaskIndexCheckTest extends ContextTestBase {

    private static final String URL = "http://127.0.0.1/index-check-test/";

    @Autowired
    private SpiderHtmlTaskController controller;

    private Object indexType;

    @Before
    public void keepIndexType() {
        // Read through reflection because the field is private.
        indexType = ReflectionTestUtils.getField(controller, "indexType");
    }

    @After
    public void cleanUp() {
        ReflectionTestUtils.setField(controller, "indexType", indexType);
        // Rows are removed by the test URL, so cleanup also works if a save got through.
        jdbcTemplate.update("DELETE FROM disspider_spider_task_info WHERE mainUrl = ?", URL);
    }

    @Test
    public void saveRefusesMissingIndex() throws Exception {
        ReflectionTestUtils.setField(controller, "indexType", 1);
        mvc.perform(post("/spiderHtmlTask/save").param("taskName", "索引检查").param("mainUrl", URL)
                .param("siteCode", "test").param("indexdb", "webspider-no-such-index"))
                .andExpect(content().string("{\"success\": false, \"msg\": \"添加失败, 索引库不存在\"}"));
        // A count of zero shows the refusal happened before any row was written.
        assertEquals(0, jdbcTemplate.queryForObject(
                "SELECT COUNT(*) FROM disspider_spider_task_info WHERE mainUrl = ?", Integer.class, URL).intValue());
    }
}
