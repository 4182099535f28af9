/*
 * Seeds one task with its status row, a waiting-list row, three log rows and a source row before
 * each test. It then checks the overview endpoints' JSON lists and filters, and that cancel and
 * exit rewrite stored status columns. All rows use fixed ids starting with ov- and are deleted by
 * those ids after each test, so every test starts from the same data. The third log row belongs to
 * another task with the same code, type and times as ov-log-1, so only the name filter keeps it
 * out of the crawled list.
 */
package com.zalnenor.webspider.controller;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalnenor.webspider.ContextTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The overview lists against rows in the database: waiting, crawled (with its filters), a task's
 * log, a task's record, and cancelling or exiting a task.
 */
public class OverviewControllerTest extends ContextTestBase {

    /**
     * Every seeded name uses this value, so filtering by taskName isolates these rows from
     * anything else in the database.
     */
    private static final String NAME = "OverviewControllerTest";

    @Before
    public void insertRows() {
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_TASK_INFO (id, taskName, status) values ('ov-task', ?, 1)", NAME);
        // The status row points at ov-task through spiderTaskInfo_id. Its taskStatus 3 is what
        // cancel on ov-task is later seen to change.
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_TASK_STATUS (id, taskStatus, updateNum, spiderTaskInfo_id) values ('ov-status', 3, 2, 'ov-task')");
        // initStatus is 1 here, so the crawlwait filter with initStatus 0 must leave this row out.
        jdbcTemplate.update("insert into DISSPIDER_TASKLIST_TEMP (id, taskId, taskName, status, initStatus, initTime) values ('ov-temp', 'ov-task', ?, 0, 1, now())", NAME);
        // ov-log-1 has code 200 and type 0, and ov-log-2 has code -1, type 1 and the later times.
        // The two NAME arguments bind only the first two rows; the third row's name is a literal.
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_TASK_LOG (id, taskId, taskName, type, startTime, endTime, mainHtmlCode) values "
                + "('ov-log-1', 'ov-task', ?, 0, '2024-01-01 10:00:00', '2024-01-01 11:00:00', 200),"
                + "('ov-log-2', 'ov-task', ?, 1, '2024-02-01 10:00:00', '2024-02-01 11:00:00', -1),"
                + "('ov-log-3', 'ov-other', 'another task', 0, '2024-01-01 10:00:00', '2024-01-01 11:00:00', 200)", NAME, NAME);
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_SOURCE_INFO (id, keyword, taskStatus) values ('ov-source', ?, 1)", NAME);
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_TASK_INFO where id = 'ov-task'");
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_TASK_STATUS where id = 'ov-status'");
        jdbcTemplate.update("delete from DISSPIDER_TASKLIST_TEMP where id = 'ov-temp'");
        // Deleting by taskId covers the third log row, which belongs to ov-other and has a
        // different id pattern.
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_TASK_LOG where taskId in ('ov-task', 'ov-other')");
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_SOURCE_INFO where id = 'ov-source'");
    }

    @Test
    public void listsWaitingAndCrawledTasks() throws Exception {
        // Without initStatus the seeded waiting row is listed. With initStatus 0 nothing matches
        // the stored 1, so the total drops to zero.
        mvc.perform(get("/overview/crawlwait").param("taskName", NAME))
                .andExpect(jsonPath("$.recordsTotal", is(1))).andExpect(jsonPath("$.data[0].taskId", is("ov-task")));
        mvc.perform(get("/overview/crawlwait").param("taskName", NAME).param("initStatus", "0"))
                .andExpect(jsonPath("$.recordsTotal", is(0)));

        // Both of this task's log rows match the name; ov-log-3 shares everything but the name and
        // is left out.
        mvc.perform(get("/overview/crawled").param("taskName", NAME)).andExpect(jsonPath("$.recordsTotal", is(2)));
        // statusval filters on mainHtmlCode: -1 leaves only ov-log-2.
        mvc.perform(get("/overview/crawled").param("taskName", NAME).param("statusval", "-1"))
                .andExpect(jsonPath("$.data[0].id", is("ov-log-2"))).andExpect(jsonPath("$.data", hasSize(1)));
        // the name applies to every listed code, not only to the last one
        mvc.perform(get("/overview/crawled").param("taskName", NAME).param("statusval", "200,-1"))
                .andExpect(jsonPath("$.recordsTotal", is(2)));
        // type 0 leaves only ov-log-1, since ov-log-2 has type 1.
        mvc.perform(get("/overview/crawled").param("taskName", NAME).param("type", "0"))
                .andExpect(jsonPath("$.data[0].id", is("ov-log-1"))).andExpect(jsonPath("$.data", hasSize(1)));
        // With timeType 0 the window opens after both of ov-log-1's times and closes after
        // ov-log-2's, so only ov-log-2 is kept.
        mvc.perform(get("/overview/crawled").param("taskName", NAME).param("timeType", "0")
                .param("startTime", "2024-01-15 00:00:00").param("endTime", "2024-03-01 00:00:00"))
                .andExpect(jsonPath("$.data[0].id", is("ov-log-2"))).andExpect(jsonPath("$.data", hasSize(1)));

        // taskLog selects by taskId, so ov-log-3 is excluded, and it lists ov-log-2, the row with
        // the later times, first.
        mvc.perform(get("/overview/taskLog").param("taskId", "ov-task"))
                .andExpect(jsonPath("$.recordsTotal", is(2))).andExpect(jsonPath("$.data[0].id", is("ov-log-2")));
        // Without spiderType, taskInfo reads the task table; with spiderType source it reads the
        // source table and returns its keyword.
        mvc.perform(get("/overview/taskInfo").param("id", "ov-task")).andExpect(jsonPath("$.taskName", is(NAME)));
        mvc.perform(get("/overview/taskInfo").param("id", "ov-source").param("spiderType", "source"))
                .andExpect(jsonPath("$.keyword", is(NAME)));
    }

    @Test
    public void cancelAndExitChangeTheStoredStatus() throws Exception {
        // With spiderType commonweb, cancel on ov-task rewrites the related status and waiting
        // rows, checked just below.
        mvc.perform(get("/overview/cancel").param("id", "ov-task").param("spiderType", "commonweb"))
                .andExpect(jsonPath("$.success", is(true)));
        // an update run (initStatus 1) of a task updated before goes back to 4, and leaves the waiting list
        assertEquals(Integer.valueOf(4), jdbcTemplate.queryForObject("select taskStatus from DISSPIDER_SPIDER_TASK_STATUS where id = 'ov-status'", Integer.class));
        assertEquals(Integer.valueOf(2), jdbcTemplate.queryForObject("select status from DISSPIDER_TASKLIST_TEMP where id = 'ov-temp'", Integer.class));

        // For a source, cancel moves taskStatus from the seeded 1 to 2; only the stored value is
        // checked, not the response.
        mvc.perform(get("/overview/cancel").param("id", "ov-source").param("spiderType", "source"));
        assertEquals(Integer.valueOf(2), jdbcTemplate.queryForObject("select taskStatus from DISSPIDER_SPIDER_SOURCE_INFO where id = 'ov-source'", Integer.class));

        // exit sets the task row's own status column to -1.
        mvc.perform(get("/overview/exit").param("id", "ov-task").param("spiderType", "commonweb"))
                .andExpect(jsonPath("$.success", is(true)));
        assertEquals(Integer.valueOf(-1), jdbcTemplate.queryForObject("select status from DISSPIDER_SPIDER_TASK_INFO where id = 'ov-task'", Integer.class));
        // For a source, exit writes 9 into taskStatus.
        mvc.perform(get("/overview/exit").param("id", "ov-source").param("spiderType", "source"))
                .andExpect(jsonPath("$.success", is(true)));
        assertEquals(Integer.valueOf(9), jdbcTemplate.queryForObject("select taskStatus from DISSPIDER_SPIDER_SOURCE_INFO where id = 'ov-source'", Integer.class));
    }
}
