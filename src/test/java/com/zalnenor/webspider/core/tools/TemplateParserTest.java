/*
 * Checks TemplateParser's regexpExtract and xpathExtract on one list page with two items and a
 * footer link. Both rule styles must give the same two rows: URL resolved against the page URL,
 * title with HTML entities decoded, and date as epoch milliseconds in a string. Regexp rules form
 * a tree through pid: each match of a block rule becomes a row, and child rules run inside that
 * match. A rule with no parent gives one row that joins all its matches with @@@@@. An invalid
 * regex or no matches gives an empty list, not null.
 */
package com.zalnenor.webspider.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalnenor.webspider.entity.RegexpConf;
import com.zalnenor.webspider.entity.XpathConf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TemplateParserTest {

    /**
     * Two items with different date formats and hrefs, one rooted and one relative, plus a footer
     * link outside the list that the block rules must skip.
     */
    private static final String PAGE = "<html><body><ul class=\"list\">\n"
            + "<li><a href=\"/news/1.html\">First &amp; best</a><span>2023-01-02</span></li>\n"
            + "<li><a href=\"2.html\">Second</a><span>发布于 2023年3月4日 10:20</span></li>\n"
            + "</ul><div class=\"foot\"><a href=\"/about.html\">About</a></div></body></html>";

    /**
     * Base for resolving hrefs: /news/1.html goes to the host root, 2.html to the /list/
     * directory.
     */
    private static final String URL = "http://127.0.0.1/list/index.html";

    private final TemplateParser parser = new TemplateParser();

    private static RegexpConf regexp(String tempName, String regex, String pid) {
        RegexpConf conf = new RegexpConf();
        conf.setTempName(tempName);
        conf.setRegex(regex);
        conf.setPid(pid);
        return conf;
    }

    private static XpathConf xpath(String tempName, String xpath) {
        XpathConf conf = new XpathConf();
        conf.setTempName(tempName);
        conf.setXpath(xpath);
        return conf;
    }

    /**
     * Millis of a local wall-clock time, matching the values the parser writes into DREDATE.
     */
    private static long millis(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime();
    }

    private static void assertRows(List<Map<String, String>> rows) throws Exception {
        assertEquals(2, rows.size());
        assertEquals("http://127.0.0.1/news/1.html", rows.get(0).get("URL"));
        assertEquals("First & best", rows.get(0).get("DRETITLE"));
        // A date with no time part gives midnight.
        assertEquals(String.valueOf(millis("2023-01-02 00:00")), rows.get(0).get("DREDATE"));
        assertEquals("http://127.0.0.1/list/2.html", rows.get(1).get("URL"));
        assertEquals("Second", rows.get(1).get("DRETITLE"));
        // A date with leading text and Chinese year/month/day markers still parses, to 10:20 on 4
        // March.
        assertEquals(String.valueOf(millis("2023-03-04 10:20")), rows.get(1).get("DREDATE"));
    }

    @Test
    public void regexpTreeGivesOneRowPerBlockMatch() throws Exception {
        // pid is stored as typed while tempName is upper-cased, so "list" finds "LIST"
        List<Map<String, String>> rows = parser.regexpExtract(PAGE, URL, Arrays.asList(
                regexp("LIST", "ROOT", ""),
                regexp("ITEM", "<li>(.*?)</li>", "list"),
                regexp("url", "href=\"(.*?)\"", "ITEM"),
                regexp("DRETITLE", "<a [^>]*>(.*?)</a>", "ITEM"),
                regexp("DREDATE", "<span>(.*?)</span>", "ITEM")));
        // The lower-case url rule lands under the key URL, so field names are upper-cased as well.
        assertRows(rows);
    }

    @Test
    public void xpathRulesGiveTheSameRows() throws Exception {
        // Each field rule matches two nodes in the list, and these line up by position into the
        // same two rows the regexp tree gives.
        List<Map<String, String>> rows = parser.xpathExtract(PAGE, URL, Arrays.asList(
                xpath("ROOT", "ROOT"),
                xpath("URL", "//ul[@class='list']/li/a/@href"),
                xpath("DRETITLE", "//ul[@class='list']/li/a"),
                xpath("DREDATE", "//ul[@class='list']/li/span/text()")));
        assertRows(rows);
    }

    @Test
    public void topLevelFieldsGiveOneRowWithMultipleValuesJoined() {
        List<Map<String, String>> rows = parser.regexpExtract(PAGE, URL, Arrays.asList(
                regexp("TITLE", "<a [^>]*>(.*?)</a>", "")));
        assertEquals(1, rows.size());
        // With no parent, all three anchor texts, the footer's included, are joined by @@@@@ into
        // one row.
        assertEquals("First & best@@@@@Second@@@@@About", rows.get(0).get("TITLE"));
    }

    @Test
    public void nothingMatchingGivesAnEmptyList() {
        List<Map<String, String>> rows = parser.regexpExtract(PAGE, URL, Arrays.asList(
                regexp("ITEM", "<tr>(.*?)</tr>", ""),
                regexp("URL", "href=\"(.*?)\"", "ITEM"),
                regexp("BAD", "(unclosed", "")));
        // ITEM matches no tr and the unclosed group is an invalid regex; neither throws, and the
        // result is an empty list, not null.
        assertNotNull(rows);
        assertTrue(rows.isEmpty());
        assertTrue(parser.xpathExtract(PAGE, URL, Arrays.asList(xpath("URL", "//table//a/@href"))).isEmpty());
        // Empty HTML with a null page URL also gives an empty list.
        assertTrue(parser.regexpExtract("", null, Arrays.asList(regexp("URL", "href", ""))).isEmpty());
    }
}
