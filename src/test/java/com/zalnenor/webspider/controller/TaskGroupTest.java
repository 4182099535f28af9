/*
 * Covers the task-group tree endpoints. A group is added, a second add with the same text is
 * refused, and the group is listed after the fixed root node, read back, renamed and deleted. A
 * second test shows that root cannot be deleted and that neither can a group some task row points
 * to through classId. Cleanup deletes task rows by name and groups by text prefix, which also
 * covers the renamed group and rows inserted directly with SQL.
 */
package com.zalnenor.webspider.controller;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalnenor.webspider.ContextTestBase;

import org.junit.After;
import org.junit.Test;

/**
 * The task-group tree of the task page: /classlist, /saveclass, /editclass, /updateclass, /delclass.
 */
public class TaskGroupTest extends ContextTestBase {

    private static final String NAME = "TaskGroupTest-分组";

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_TASK_INFO where taskName = ?", NAME);
        jdbcTemplate.update("delete from DISSPIDER_SPIDER_TASK_CLASS where text like ?", NAME + "%");
    }

    @Test
    public void groupsAreAddedRenamedAndDeleted() throws Exception {
        mvc.perform(post("/spiderHtmlTask/saveclass").param("text", NAME).param("sort", "9"))
                .andExpect(jsonPath("$.success", is(true)));
        // Adding the same text again fails, so group texts must be unique.
        mvc.perform(post("/spiderHtmlTask/saveclass").param("text", NAME).param("sort", "9"))
                .andExpect(jsonPath("$.success", is(false)));
        // The id is made by the server, so it is read back by text.
        String id = jdbcTemplate.queryForObject("select id from DISSPIDER_SPIDER_TASK_CLASS where text = ?", String.class, NAME);

        // root comes first in the list, and the new group's text is somewhere among the nodes.
        mvc.perform(post("/spiderHtmlTask/classlist"))
                .andExpect(jsonPath("$[0].id", is("root")))
                .andExpect(jsonPath("$[*].text", hasItem(NAME)));
        mvc.perform(post("/spiderHtmlTask/editclass").param("id", id)).andExpect(jsonPath("$.text", is(NAME)));
        mvc.perform(post("/spiderHtmlTask/updateclass").param("id", id).param("text", NAME + "2"))
                .andExpect(jsonPath("$.success", is(true)));
        // The rename is checked in the table, by the same id.
        assertEquals(NAME + "2", jdbcTemplate.queryForObject("select text from DISSPIDER_SPIDER_TASK_CLASS where id = ?", String.class, id));

        mvc.perform(post("/spiderHtmlTask/delclass").param("id", id)).andExpect(jsonPath("$.success", is(true)));
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("select count(*) from DISSPIDER_SPIDER_TASK_CLASS where id = ?", Integer.class, id));
    }

    @Test
    public void rootAndGroupsHoldingTasksAreNotDeleted() throws Exception {
        // Deleting the root node is refused.
        mvc.perform(post("/spiderHtmlTask/delclass").param("id", "root")).andExpect(jsonPath("$.success", is(false)));

        jdbcTemplate.update("insert into DISSPIDER_SPIDER_TASK_CLASS (id, text, sort) values ('tg-1', ?, 1)", NAME);
        // A task whose classId is tg-1 keeps that group from being deleted, and the message says
        // so.
        jdbcTemplate.update("insert into DISSPIDER_SPIDER_TASK_INFO (id, taskName, classId) values ('tg-task-1', ?, 'tg-1')", NAME);
        mvc.perform(post("/spiderHtmlTask/delclass").param("id", "tg-1"))
                .andExpect(content().string(containsString("该分组下还有任务不能删除")));
    }
}
