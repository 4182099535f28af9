/*
 * Serves the template maintenance pages and the JSON endpoints behind them. Templates are listed,
 * created, edited and deleted through ITemplateRegexpService and the TemplateRegexp active-record
 * methods. Each JSON response carries a success flag and a message. The test endpoint fetches a
 * live page through AgentMethod, parses the submitted template text as a JSON array of RegexpConf,
 * and runs TemplateParser.regexpExtract on the decoded HTML so a template can be tried before it
 * is saved. The class-level @Transactional applies to every handler.
 */
package com.zalnenor.webspider.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.zalnenor.webspider.core.agent.AgentMethod;
import com.zalnenor.webspider.core.tools.TemplateParser;
import com.zalnenor.webspider.domain.TemplateRegexp;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;
import com.zalnenor.webspider.entity.RegexpConf;
import com.zalnenor.webspider.service.ITemplateRegexpService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 模板维护controller
 */
@Controller
@RequestMapping("/template")
@Transactional
public class TemplateController {

    /**
     * The service handles paged queries, lookups and batch deletes; AgentMethod and TemplateParser
     * are used only by the extraction test.
     */
    @Autowired
    private ITemplateRegexpService templateRegexpService;

    @Autowired
    private AgentMethod agentMethod;

    @Autowired
    private TemplateParser templateParser;

    @RequestMapping
    public String index() {
        return "main/spider/template/index";
    }

    @RequestMapping(value = "/list")
    @ResponseBody
    public JSONObject list(@RequestParam(defaultValue = "0") Integer start, @RequestParam(defaultValue = "10") Integer length,
                           @RequestParam(defaultValue = "") String searchQt) {
        // Returns a DataTables-style envelope; draw is always 0, and recordsTotal and
        // recordsFiltered both carry the filtered total.
        JSONObject jo = new JSONObject();
        EntityWrapper<TemplateRegexp> wrapper = new EntityWrapper<>();
        if (StringUtils.isNotEmpty(searchQt)) {
            // The search text is wrapped in % on both sides so the name match is a substring
            // match.
            wrapper.like("name", "%" + searchQt + "%");
        }
        // Sorts on lastmodify, newest first.
        wrapper.orderBy("lastmodify", false);
        // Converts the row offset into a 1-based page number, e.g. start=20, length=10 gives page
        // 3.
        Page<TemplateRegexp> page = templateRegexpService.selectPage(new Page<>(start / length + 1, length), wrapper);
        jo.put("draw", 0);
        jo.put("recordsTotal", page.getTotal());
        jo.put("recordsFiltered", page.getTotal());
        jo.put("data", page.getRecords());
        return jo;
    }

    @RequestMapping(value = "/add")
    public String add() {
        return "main/spider/template/add";
    }

    @RequestMapping(value = "/save")
    @ResponseBody
    public JSONObject save(TemplateRegexp templateRegexp) {
        JSONObject jo = new JSONObject();
        // Names must be unique, so an existing template with the same name rejects the save and
        // nothing is inserted.
        TemplateRegexp oldTemplate = templateRegexpService.selectOne(new EntityWrapper<TemplateRegexp>().eq("name", templateRegexp.getName()));
        if (oldTemplate != null) {
            jo.put("success", false);
            jo.put("msg", "模板已存在");
            return jo;
        }
        // The timestamp is set before insert so that list ordering reflects the creation time.
        templateRegexp.setLastmodify(new Date());
        templateRegexp.insert();
        jo.put("success", true);
        jo.put("msg", "保存成功");
        return jo;
    }

    @RequestMapping(value = "/delBatch")
    @ResponseBody
    public JSONObject delBatch(@RequestParam(value = "ids[]") List<String> ids) {
        JSONObject jo = new JSONObject();
        // The failure result is the default; an empty id list, or a batch delete that returns
        // false, leaves it unchanged.
        jo.put("success", false);
        jo.put("msg", "删除失败");
        if (ids != null && ids.size() > 0) {
            boolean bo = templateRegexpService.deleteBatchIds(ids);
            if (bo) {
                jo.put("success", true);
                jo.put("msg", "删除成功");
            }
        }
        return jo;
    }

    @RequestMapping("/edit")
    public String edit(String id, ModelMap map) {
        // With no id the view gets no templateRegexp attribute; otherwise the record is passed as
        // a JSON string.
        if (StringUtils.isNotEmpty(id)) {
            TemplateRegexp templateRegexp = templateRegexpService.selectById(id);
            map.put("templateRegexp", JSON.toJSONString(templateRegexp));
        }
        return "main/spider/template/edit";
    }

    @RequestMapping("/update")
    @ResponseBody
    public JSONObject update(@RequestParam(defaultValue = "") String id, @RequestParam(defaultValue = "") String name,
                             @RequestParam(defaultValue = "") String template) {
        JSONObject jo = new JSONObject();
        // Both an unknown id and a failed updateById fall through to the same failure response.
        TemplateRegexp oldTemplate = templateRegexpService.selectById(id);
        if (oldTemplate != null) {
            oldTemplate.setName(name);
            oldTemplate.setTemplate(template);
            oldTemplate.setLastmodify(new Date());
            boolean bol = oldTemplate.updateById();
            if (bol) {
                jo.put("success", true);
                jo.put("msg", "修改成功");
                return jo;
            }
        }
        jo.put("success", false);
        jo.put("msg", "保存失败");
        return jo;
    }

    /**
     * 模板抽取测试
     *
     * @param url
     * @param template
     * @return
     */
    @RequestMapping("/test")
    @ResponseBody
    public List<Map<String, String>> test(@RequestParam(defaultValue = "") String url, @RequestParam(defaultValue = "") String template) {
        List<Map<String, String>> results = new ArrayList<>();
        try {
            // Any failure in fetch, decoding, template parsing or extraction is printed and an
            // empty list is returned.
            AgentPara ap = new AgentPara();
            ap.setUrl(url);
            AgentResponse response = agentMethod.getAgentResponse(ap, true);
            // The body bytes are decoded with the charset reported by the agent response.
            String html = new String(response.getContent(), response.getCharset());
            List<RegexpConf> regexpConfs = JSON.parseArray(template, RegexpConf.class);
            results = templateParser.regexpExtract(html, url, regexpConfs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
}
