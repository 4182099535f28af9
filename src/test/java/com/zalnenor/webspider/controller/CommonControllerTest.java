/*
 * Calls the province tree and dictionary endpoints through MockMvc and checks the JSON arrays they
 * return: parent links, known names, and an empty array for an unknown or empty argument.
 */
package com.zalnenor.webspider.controller;

import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalnenor.webspider.ContextTestBase;

import org.junit.Test;

/**
 * The province tree and the dictionary that the task pages read (config/province.json, config/dict.json).
 */
public class CommonControllerTest extends ContextTestBase {

    @Test
    public void provinceTreeIsWalkedFromRootByName() throws Exception {
        // The name root returns the top level, where every node's pId is root and 广东省 is among the
        // names.
        mvc.perform(get("/common/getProvince").param("name", "root"))
                .andExpect(jsonPath("$[*].pId", everyItem(is("root"))))
                .andExpect(jsonPath("$[*].name", hasItem("广东省")));
        // A province name returns its children, e.g. 广州市, all sharing the one parent id asserted
        // here.
        mvc.perform(get("/common/getProvince").param("name", "广东省"))
                .andExpect(jsonPath("$[*].name", hasItem("广州市")))
                .andExpect(jsonPath("$[*].pId", everyItem(is("440000"))));
        // A name that is not in the tree yields an empty array rather than an error.
        mvc.perform(get("/common/getProvince").param("name", "火星")).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    public void dictionaryIsFilteredByType() throws Exception {
        // Every entry returned has exactly the requested type.
        mvc.perform(get("/common/getDictInfo").param("type", "classificationName"))
                .andExpect(jsonPath("$[*].name", hasItem("政府")))
                .andExpect(jsonPath("$[*].type", everyItem(is("classificationName"))));
        // An empty type matches nothing and returns an empty array.
        mvc.perform(get("/common/getDictInfo").param("type", "")).andExpect(jsonPath("$", hasSize(0)));
    }
}
