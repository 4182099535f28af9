/*
 * Runs CommonMethod's page analysis on fixed HTML strings. getToolsInfo is checked on an article
 * page for title, body text without navigation or footer, links split by site, named entities,
 * source, dates and images. It is also checked on a list page for list detection and link counts.
 * getMetaList applies a JSON template of CSS selectors to a search result page. getToolsAnnex
 * reads a GBK text attachment and a zip it returns no text for.
 */
package com.zalnenor.webspider.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnenor.webspider.entity.MetaInfo;
import com.zalnenor.webspider.entity.ToolsInfo;

import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;

public class CommonMethodTest {

    /** 文章页：导航、栏目链接、正文、页脚 */
    public static final String ARTICLE = "<html><head><meta charset=\"utf-8\"><title>北京市召开防汛工作会议_示例市人民政府</title></head><body>"
            + "<div class=\"top\">今天是2023年12月31日 <a href=\"/\">首页</a> <a href=\"/news/\">新闻中心栏目</a> <a href=\"/gk/\">政务公开栏目</a></div>"
            + "<div class=\"menu\"><ul><li><a href=\"/news/a.html\">市领导调研城市排水设施建设情况</a></li>"
            + "<li><a href=\"http://www.other.org/\">友情链接其他网站</a></li></ul></div>"
            + "<div class=\"main\"><h1>北京市召开防汛工作会议</h1><div class=\"info\">发布时间：2024-01-02 10:30 来源：示例日报</div>"
            + "<div class=\"article\"><p>1月2日上午，北京市市长张伟主持召开市政府常务会议，研究部署全市防汛工作。</p>"
            + "<p>会议听取了北京市水务局关于汛期准备情况的汇报。张伟指出，各区要压实责任，海淀区和朝阳区要重点做好城市排水工作。</p>"
            + "<p>清华大学的专家李明介绍了降雨预测情况。会议要求，各部门要加强值守，确保群众生命财产安全。</p>"
            + "<p><img src=\"/img/flood.jpg\" width=\"600\" height=\"400\"></p></div></div>"
            + "<div class=\"footer\">版权所有 示例市人民政府</div></body></html>";

    /** 元搜索模板 */
    public static final String META_TEMPLATE = "{\"item\":\"div.result\",\"url\":\"h3 a\",\"title\":\"h3\",\"source\":\".src\","
            + "\"date\":\".time\",\"otherUrl\":\"a.origin\"}";

    /** 元搜索结果页：第三条没有链接，第四条没有日期 */
    public static final String RESULT_PAGE = "<html><body>"
            + "<div class=\"result\"><h3><a href=\"/detail/1.html\">示例关键词的第一条结果</a></h3><span class=\"src\">示例日报</span>"
            + "<span class=\"time\">2024-01-02 08:00</span><a class=\"origin\" href=\"http://news.other.org/1.html\">原文</a></div>"
            + "<div class=\"result\"><h3><a href=\"http://www.other.org/2.html\">第二条结果</a></h3><span class=\"time\">2024年1月3日</span></div>"
            + "<div class=\"result\"><h3>没有链接的结果</h3></div>"
            + "<div class=\"result\"><h3><a href=\"/detail/4.html\">没有日期的结果</a></h3></div></body></html>";

    /**
     * Base URL that the article's relative links and image are resolved against.
     */
    private static final String URL = "http://www.example.gov.cn/news/2024/0102.html";

    private final CommonMethod commonMethod = new CommonMethod();

    /**
     * Epoch millis of a wall-clock time in the default zone, the form the assertions expect for
     * parsed page dates.
     */
    static long millis(int y, int m, int d, int h, int min) {
        return LocalDateTime.of(y, m, d, h, min).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void articlePage() {
        ToolsInfo info = commonMethod.getToolsInfo(URL, ARTICLE, true, true, "政府", "");
        // The site suffix after the underscore in the title tag is dropped, leaving the h1 text.
        assertEquals("北京市召开防汛工作会议", info.getTitle());
        assertTrue(info.getContent().startsWith("1月2日上午，北京市市长张伟"));
        assertTrue(info.getContent().contains("确保群众生命财产安全"));
        assertFalse(info.getContent().contains("新闻中心") || info.getContent().contains("版权所有"));
        assertTrue(info.getShowContent().contains("<p>"));
        assertFalse(info.isList());
        // Key 1 holds links on the page's own host and key 0 links to other hosts, each mapping an
        // absolute URL to its link text.
        assertEquals("新闻中心栏目", info.getUrlAndTitleMap().get(1).get("http://www.example.gov.cn/news/"));
        assertEquals("友情链接其他网站", info.getUrlAndTitleMap().get(0).get("http://www.other.org/"));
        assertFalse(info.getUrlAndTitleMap().get(0).containsKey("http://www.example.gov.cn/news/"));
        assertTrue(info.getKeyWords().contains("张伟"));
        assertTrue(info.getNr().contains("张伟") && info.getNr().contains("李明"));
        assertTrue(info.getNs().contains("海淀区"));
        assertTrue(info.getNt().contains("清华大学"));
        assertEquals("示例日报", info.getSource());
        assertEquals(0, info.getOriginal());
        // 页面日期在前，标题前的"今天是"日期在后
        assertEquals(millis(2024, 1, 2, 10, 30), (long) info.getDateTimeList().get(0));
        assertEquals(2, info.getDateTimeList().size());
        // The image src /img/flood.jpg is resolved against the page URL's host.
        assertEquals("http://www.example.gov.cn/img/flood.jpg", info.getImgInfoList().get(0).getUrl());
        // 规则文件不在此版本中，自动格式化为空
        assertTrue(info.getAutoFormatMap().isEmpty());
    }

    @Test
    public void listPage() {
        StringBuilder html = new StringBuilder("<html><head><title>新闻中心_示例市人民政府</title></head><body><a href=\"/\">首页</a><ul>");
        for (int i = 1; i <= 6; i++) {
            html.append("<li><a href=\"/news/").append(i).append(".html\">市政府召开第").append(i).append("次常务会议研究部署工作</a><span>2024-01-0")
                    .append(i).append("</span></li>");
        }
        html.append("</ul><p>共6条</p></body></html>");
        ToolsInfo info = commonMethod.getToolsInfo("http://www.example.gov.cn/news/", html.toString(), false, false, "政府", "新闻中心");
        assertTrue(info.isList());
        // Seven same-host links: the six items plus the home link /; the page has no links to
        // other hosts.
        assertEquals(7, info.getUrlAndTitleMap().get(1).size());
        assertTrue(info.getUrlAndTitleMap().get(0).isEmpty());
    }

    @Test
    public void metaListByTemplate() {
        List<MetaInfo> list = commonMethod.getMetaList(RESULT_PAGE, "http://127.0.0.1:8080/search?q=k", META_TEMPLATE);
        // Four result blocks but three results: the block whose h3 has no link is dropped.
        assertEquals(3, list.size());
        MetaInfo first = list.get(0);
        // The relative href is resolved against the search URL, keeping its host and port.
        assertEquals("http://127.0.0.1:8080/detail/1.html", first.getUrl());
        assertEquals("示例关键词的第一条结果", first.getTitle());
        assertEquals("示例日报", first.getSource());
        assertEquals(millis(2024, 1, 2, 8, 0), first.getDate());
        assertEquals("http://news.other.org/1.html", first.getOtherUrl());
        assertEquals("http://www.other.org/2.html", list.get(1).getUrl());
        // A Chinese-style date with no time part gives midnight of that day.
        assertEquals(millis(2024, 1, 3, 0, 0), list.get(1).getDate());
        // A missing source match gives an empty string; the fourth result, with no date, gives 0.
        assertEquals("", list.get(1).getSource());
        assertEquals(0, list.get(2).getDate());
    }

    @Test
    public void annexText() {
        // The bytes are GBK with a CRLF; the reader decodes them correctly without being told the
        // charset, and the title is the first line.
        byte[] txt = "关于做好防汛工作的通知\r\n各区：请做好汛期值守工作。".getBytes(Charset.forName("GBK"));
        ToolsInfo info = commonMethod.getToolsAnnex(txt, ".txt");
        assertEquals("关于做好防汛工作的通知", info.getTitle());
        // The CRLF becomes a single LF in the content.
        assertEquals("关于做好防汛工作的通知\n各区：请做好汛期值守工作。", info.getContent());
        assertTrue(info.getDateTimeList().isEmpty());

        ToolsInfo zip = commonMethod.getToolsAnnex(new byte[]{80, 75, 3, 4}, ".zip");
        // For the zip input the content is an empty string, not an error.
        assertEquals("", zip.getContent());
    }
}
