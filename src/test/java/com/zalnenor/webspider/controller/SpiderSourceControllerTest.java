/*
 * Drives the meta-search source config endpoints through MockMvc. Saving is checked against URL,
 * template and uniqueness rules, and a saved row is then listed, edited, updated and batch
 * deleted. The save helper fixes type and dbName, so only name, keyType, url and template vary
 * between calls. Every row the tests create has a name starting with NAME or a keyType starting
 * with KEY_TYPE, which is what the after-test delete matches with LIKE prefixes.
 */
package com.zalnenor.webspider.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.zalnenor.webspider.ContextTestBase;
import com.zalnenor.webspider.core.tools.CommonMethod;
import com.zalnenor.webspider.core.tools.CommonMethodTest;
import com.zalnenor.webspider.entity.MetaInfo;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 元搜索配置：保存时的校验，列表、编辑、更新、批量删除。
 */
public class SpiderSourceControllerTest extends ContextTestBase {

    private static final String NAME = "单元测试元搜索配置";
    private static final String KEY_TYPE = "unittest_meta";
    /**
     * The ${KEYWORD} placeholder is what the save accepts; the same search URL with a literal
     * query is refused.
     */
    private static final String URL = "http://127.0.0.1/search?q=${KEYWORD}";
    /**
     * Matched as a substring because the endpoints answer with JSON text holding more fields.
     */
    private static final String SUCCESS = "\"success\": true";

    @Autowired
    private CommonMethod commonMethod;

    @After
    public void cleanUp() {
        // Prefix matching also removes rows whose name or keyType gained a suffix during a test.
        jdbcTemplate.update("DELETE FROM DISSPIDER_SPIDER_SOURCE_CONFIG WHERE name LIKE ? OR keyType LIKE ?", NAME + "%", KEY_TYPE + "%");
    }

    /**
     * dbName carries two names joined with the @@@@@ separator; type is always 0 here.
     */
    private ResultActions save(String name, String keyType, String url, String template) throws Exception {
        return mvc.perform(post("/spiderSource/saveConfig").param("name", name).param("keyType", keyType).param("url", url)
                .param("template", template).param("type", "0").param("dbName", "list@@@@@detail"));
    }

    /**
     * queryForObject throws when no row or more than one row has this name, so each call also
     * shows the name is unique.
     */
    private String idOf(String name) {
        return jdbcTemplate.queryForObject("SELECT id FROM DISSPIDER_SPIDER_SOURCE_CONFIG WHERE name = ?", String.class, name);
    }

    @Test
    public void savedConfigIsListedEditedUpdatedAndDeleted() throws Exception {
        save(NAME, KEY_TYPE, URL, CommonMethodTest.META_TEMPLATE).andExpect(content().string(containsString(SUCCESS)));
        String id = idOf(NAME);
        // 保存的模板可用于解析结果页
        String template = jdbcTemplate.queryForObject("SELECT template FROM DISSPIDER_SPIDER_SOURCE_CONFIG WHERE id = ?", String.class, id);
        // The stored template, applied to the fixture result page for a search URL on the same
        // host, yields results whose first link is absolute.
        List<MetaInfo> metaList = commonMethod.getMetaList(CommonMethodTest.RESULT_PAGE, "http://127.0.0.1/search?q=k", template);
        assertEquals("http://127.0.0.1/detail/1.html", metaList.get(0).getUrl());

        // length 1000 keeps the new row on the first page whatever else the table holds.
        mvc.perform(get("/spiderSource/configlist").param("start", "0").param("length", "1000"))
                .andExpect(content().string(containsString(id)));
        // The edit view gets the config as a string that contains its keyType.
        mvc.perform(get("/spiderSource/editCofig").param("id", id))
                .andExpect(view().name("main/spider/spidersource/edit-config"))
                .andExpect(model().attribute("spiderSourceConfig", containsString(KEY_TYPE)));
        mvc.perform(post("/spiderSource/updateConfig").param("id", id).param("name", NAME + "改").param("keyType", KEY_TYPE)
                .param("url", URL).param("template", CommonMethodTest.META_TEMPLATE))
                .andExpect(content().string(containsString(SUCCESS)));
        // The update keeps the id and only changes the name.
        assertEquals(id, idOf(NAME + "改"));
        // The id is sent under the bracketed array name configIdList[].
        mvc.perform(post("/spiderSource/delBatchConfig").param("configIdList[]", id))
                .andExpect(content().string(containsString(SUCCESS)));
        assertEquals(0, (int) jdbcTemplate.queryForObject("SELECT COUNT(*) FROM DISSPIDER_SPIDER_SOURCE_CONFIG WHERE id = ?", Integer.class, id));
    }

    @Test
    public void saveRefusesBadUrlBadTemplateAndDuplicates() throws Exception {
        // The URL without a placeholder is refused, then the one-line template is refused as an
        // invalid rule.
        save(NAME, KEY_TYPE, "http://127.0.0.1/search?q=k", CommonMethodTest.META_TEMPLATE).andExpect(content().string(containsString("URL不合法")));
        save(NAME, KEY_TYPE, URL, "item: div.result").andExpect(content().string(containsString("模板规则不合法请检查")));
        // Once one valid row exists, a save repeating only its name or only its keyType is
        // refused, so exactly one row is left.
        save(NAME, KEY_TYPE, URL, CommonMethodTest.META_TEMPLATE).andExpect(content().string(containsString(SUCCESS)));
        save(NAME, KEY_TYPE + "2", URL, CommonMethodTest.META_TEMPLATE).andExpect(content().string(containsString("相同名称或类别的配置已存在")));
        save(NAME + "2", KEY_TYPE, URL, CommonMethodTest.META_TEMPLATE).andExpect(content().string(containsString("相同名称或类别的配置已存在")));
        assertEquals(1, (int) jdbcTemplate.queryForObject("SELECT COUNT(*) FROM DISSPIDER_SPIDER_SOURCE_CONFIG WHERE name LIKE ? OR keyType LIKE ?",
                Integer.class, NAME + "%", KEY_TYPE + "%"));
    }
}
