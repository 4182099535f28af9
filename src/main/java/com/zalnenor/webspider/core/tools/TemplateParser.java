/*
 * Turns page source into rows of named fields, either from a tree of regular-expression rules or
 * from a flat list of XPath rules. regexpExtract picks top-level rules with findParent and passes
 * them to regexpRows, which recurses through findChildren: field rules fill one map per context,
 * block rules cut the context into matches and recurse, and the fields of a level are copied into
 * every row produced beneath it. xpathExtract runs each rule over the whole document and zips the
 * value lists by index into rows. Both paths pass each value through fieldValue and drop rows
 * whose values are all empty, logging failures instead of throwing.
 */
package com.zalnenor.webspider.core.tools;

import com.zalnenor.webspider.entity.RegexpConf;
import com.zalnenor.webspider.entity.XpathConf;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 模板解析类：按正则或XPath规则从页面中抽取字段。
 * 每行结果是一个字段map，key为规则的tempName(大写)，URL转为绝对地址，DREDATE为毫秒时间戳字符串。
 * 插件可继承本类(见 AnalyzeUtils.getPluginsTemplateParser)。
 */
@Component
public class TemplateParser {

    private static Logger logger = LoggerFactory.getLogger(TemplateParser.class);

    /** 代表整个页面(或父节点匹配内容)的规则值，配置页面保存空规则时写入 */
    public static final String ROOT = "ROOT";

    /** 同一字段多个值的分隔符 */
    public static final String SEPARATOR = "@@@@@";

    /**
     * Groups 1-3 are a four-digit year and one- or two-digit month and day, separated by -, / or 年
     * and 月 with an optional 日; groups 4-6 are an optional H:m time with optional seconds.
     */
    private static final Pattern DATE_PATT = Pattern.compile(
            "(\\d{4})\\s*[-/年]\\s*(\\d{1,2})\\s*[-/月]\\s*(\\d{1,2})\\s*日?(?:\\s*(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

    private static final Pattern ATTR_PATT = Pattern.compile("^(.+)/@([\\w:-]+)$");

    public TemplateParser() {
    }

    /**
     * 正则模板解析。规则通过pid(父节点的tempName)组成树：pid为空或不是任何规则的tempName时为顶层规则；
     * 正则为空或ROOT代表整个父节点内容；有子规则的规则为块规则，它的每个匹配产生一行(由子规则在该匹配内抽取字段)；
     * 没有子规则的为字段规则，取第一个分组(没有分组取整个匹配)，多个匹配以@@@@@连接。
     *
     * @param html  页面源码
     * @param url   页面地址，用于把URL字段转为绝对地址
     * @param rules 正则规则
     * @return 结果行，没有匹配时为空列表
     */
    public List<Map<String, String>> regexpExtract(String html, String url, List<RegexpConf> rules) {
        List<Map<String, String>> result = new ArrayList<>();
        if (StringUtils.isEmpty(html) || rules == null || rules.isEmpty()) {
            return result;
        }
        try {
            List<RegexpConf> roots = new ArrayList<>();
            for (RegexpConf rule : rules) {
                // Rules that are null or have a blank name are skipped, so they can never be
                // top-level.
                if (rule == null || StringUtils.isBlank(rule.getTempName())) {
                    continue;
                }
                // A rule is top-level when its pid is blank or names no other rule.
                if (findParent(rule, rules) == null) {
                    roots.add(rule);
                }
            }
            // The identity set holds the rules currently being expanded, so repeated tempName and
            // pid values that form a loop can't recurse forever; any exception leaves the result
            // empty.
            result = regexpRows(roots, html, url, rules, Collections.newSetFromMap(new IdentityHashMap<>()));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * XPath模板解析。每条规则在整个页面上选取节点，结果按序号对齐：第i行由每条规则的第i个值组成，
     * 行数为各规则中最多的值个数。xpath为空或ROOT的规则不取值。
     * xpath以 /@属性名 结尾时取属性值，以 /text() 结尾时取文本节点，否则取元素文本；
     * URL字段选中元素时取其href(或src)的绝对地址。
     *
     * @param html  页面源码
     * @param url   页面地址
     * @param rules XPath规则
     * @return 结果行，没有匹配时为空列表
     */
    public List<Map<String, String>> xpathExtract(String html, String url, List<XpathConf> rules) {
        List<Map<String, String>> result = new ArrayList<>();
        if (StringUtils.isEmpty(html) || rules == null || rules.isEmpty()) {
            return result;
        }
        try {
            Document doc = Jsoup.parse(html, url == null ? "" : url);
            Map<String, List<String>> values = new LinkedHashMap<>();
            int rows = 0;
            for (XpathConf rule : rules) {
                // Blank or ROOT rules add no column.
                if (rule == null || StringUtils.isBlank(rule.getTempName()) || isRoot(rule.getXpath())) {
                    continue;
                }
                // A later rule with the same upper-cased key replaces the earlier list, while the
                // LinkedHashMap keeps the key's first position.
                String key = rule.getTempName().trim().toUpperCase();
                List<String> list = xpathValues(doc, rule.getXpath().trim(), key, url);
                values.put(key, list);
                rows = Math.max(rows, list.size());
            }
            // Zipping by index: TITLE with 3 values and URL with 2 gives 3 rows, and the third
            // row's URL is an empty string.
            for (int i = 0; i < rows; i++) {
                Map<String, String> row = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> entry : values.entrySet()) {
                    String value = i < entry.getValue().size() ? entry.getValue().get(i) : "";
                    row.put(entry.getKey(), fieldValue(entry.getKey(), value, url));
                }
                if (hasValue(row)) {
                    result.add(row);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 在context内执行一组兄弟规则：字段规则的值放入同一个map，块规则的每个匹配产生子行，子行带上字段规则的值。
     */
    protected List<Map<String, String>> regexpRows(List<RegexpConf> nodes, String context, String url, List<RegexpConf> rules, Set<RegexpConf> path) {
        Map<String, String> fields = new LinkedHashMap<>();
        List<Map<String, String>> rows = new ArrayList<>();
        for (RegexpConf node : nodes) {
            // A rule already on the current recursion path is not expanded again.
            if (path.contains(node)) {
                continue;
            }
            List<RegexpConf> children = findChildren(node, rules);
            if (children.isEmpty()) {
                // A ROOT leaf rule has nothing to extract, so it adds no field.
                if (isRoot(node.getRegex())) {
                    continue;
                }
                String key = node.getTempName().trim().toUpperCase();
                List<String> matches = regexpMatches(node.getRegex(), context);
                String value;
                // Each URL match is resolved against the page address, and the results are joined
                // by SEPARATOR.
                if ("URL".equals(key)) {
                    List<String> urls = new ArrayList<>();
                    matches.forEach(m -> urls.add(fieldValue(key, m, url)));
                    value = String.join(SEPARATOR, urls);
                } else if ("DREDATE".equals(key)) {
                    value = "";
                    for (String m : matches) {
                        value = fieldValue(key, m, url);
                        if (!value.isEmpty()) {
                            break;
                        }
                    }
                } else {
                    // Other fields join all matches, so an empty match still adds an empty segment
                    // between separators.
                    List<String> texts = new ArrayList<>();
                    matches.forEach(m -> texts.add(fieldValue(key, m, url)));
                    value = String.join(SEPARATOR, texts);
                }
                fields.put(key, value);
            } else {
                // A ROOT block treats the whole context as its single block.
                List<String> blocks = isRoot(node.getRegex()) ? Collections.singletonList(context) : regexpMatches(node.getRegex(), context);
                // The rule is added before the recursion and removed after it, so sibling branches
                // can still expand it.
                path.add(node);
                for (String block : blocks) {
                    rows.addAll(regexpRows(children, block, url, rules, path));
                }
                path.remove(node);
            }
        }
        List<Map<String, String>> result = new ArrayList<>();
        // With no block rows, the level yields its field map alone, and only when at least one
        // value is non-empty.
        if (rows.isEmpty()) {
            if (hasValue(fields)) {
                result.add(fields);
            }
            return result;
        }
        // Merging runs after all siblings, so field rules listed after a block still reach its
        // rows; child keys win on a clash. Fields {SITE:s} and rows [{TITLE:a},{TITLE:b}] give
        // [{SITE:s,TITLE:a},{SITE:s,TITLE:b}].
        for (Map<String, String> row : rows) {
            Map<String, String> merged = new LinkedHashMap<>(fields);
            merged.putAll(row);
            result.add(merged);
        }
        return result;
    }

    /**
     * 正则的全部匹配：有分组取第一个分组，否则取整个匹配。正则错误时记录日志并返回空列表。
     */
    protected List<String> regexpMatches(String regex, String context) {
        List<String> list = new ArrayList<>();
        if (StringUtils.isEmpty(regex) || context == null) {
            return list;
        }
        try {
            // DOTALL lets . cross line breaks, so a block pattern can span several lines of
            // source.
            Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(context);
            while (matcher.find()) {
                // A group that takes no part in the match returns null and is stored as an empty
                // string, so the list still has one entry per match.
                String value = matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
                list.add(value == null ? "" : value);
            }
        } catch (Exception e) {
            logger.error("正则规则错误：" + regex + "，" + e.getMessage());
        }
        return list;
    }

    /**
     * XPath选取的值，xpath错误时记录日志并返回空列表。
     */
    protected List<String> xpathValues(Document doc, String xpath, String key, String url) {
        List<String> list = new ArrayList<>();
        try {
            Matcher attr = ATTR_PATT.matcher(xpath);
            // For an attribute path, elements without that attribute are skipped rather than
            // giving an empty entry.
            if (attr.find()) {
                String name = attr.group(2);
                for (Element element : doc.selectXpath(attr.group(1))) {
                    if (element.hasAttr(name)) {
                        list.add(element.attr(name));
                    }
                }
            } else if (xpath.endsWith("/text()")) {
                // A path ending in /text() selects text nodes, not elements.
                for (TextNode node : doc.selectXpath(xpath, TextNode.class)) {
                    list.add(node.text());
                }
            } else {
                for (Element element : doc.selectXpath(xpath)) {
                    // For the URL key an element gives its href, else its src, else its text.
                    if ("URL".equals(key) && element.hasAttr("href")) {
                        list.add(element.attr("href"));
                    } else if ("URL".equals(key) && element.hasAttr("src")) {
                        list.add(element.attr("src"));
                    } else {
                        list.add(element.text());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("XPath规则错误：" + xpath + "，" + e.getMessage());
        }
        return list;
    }

    /**
     * 字段值处理：URL转为绝对地址，DREDATE转为毫秒时间戳(无法识别时为空串)，其它字段去除标签后取文本。
     */
    protected String fieldValue(String key, String value, String url) {
        if (value == null) {
            return "";
        }
        if ("URL".equals(key)) {
            // Entities are decoded and one leading and one trailing quote are stripped, so
            // "/x?a=1&amp;b=2" in quotes becomes /x?a=1&b=2.
            String rel = Parser.unescapeEntities(value.trim(), true).replaceAll("^[\"']|[\"']$", "").trim();
            if (rel.isEmpty()) {
                return "";
            }
            String abs = StringUtil.resolve(url == null ? "" : url, rel);
            // resolve returns an empty string when it can't build an absolute address, and the
            // relative value is then returned.
            return StringUtils.isEmpty(abs) ? rel : abs;
        }
        String text = value.trim();
        // jsoup parsing runs only when markup or entities are present: <b>a&amp;b</b> becomes a&b.
        if (text.indexOf('<') >= 0 || text.indexOf('&') >= 0) {
            text = Jsoup.parse(text).text().trim();
        }
        if ("DREDATE".equals(key)) {
            long time = parseDate(text);
            // 0 means no date was recognised and is turned into an empty string.
            return time > 0 ? String.valueOf(time) : "";
        }
        return text;
    }

    /**
     * 识别文本中的日期(yyyy-MM-dd、yyyy/MM/dd、yyyy年MM月dd日，可带 HH:mm[:ss])，返回毫秒时间戳，无法识别返回0。
     */
    protected long parseDate(String text) {
        if (StringUtils.isEmpty(text)) {
            return 0;
        }
        Matcher matcher = DATE_PATT.matcher(text);
        // Each match is tried in turn; an impossible value such as month 13 makes LocalDateTime.of
        // throw, and the search goes on to the next match.
        while (matcher.find()) {
            try {
                int hour = matcher.group(4) == null ? 0 : Integer.parseInt(matcher.group(4));
                int minute = matcher.group(5) == null ? 0 : Integer.parseInt(matcher.group(5));
                int second = matcher.group(6) == null ? 0 : Integer.parseInt(matcher.group(6));
                LocalDateTime time = LocalDateTime.of(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                        Integer.parseInt(matcher.group(3)), hour, minute, second);
                // The system default time zone is used, so the same text gives different
                // milliseconds on hosts set to different zones.
                return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } catch (Exception e) {
                // 不是合法日期，继续查找
            }
        }
        return 0;
    }

    private static boolean isRoot(String rule) {
        // Blank or ROOT in any letter case.
        return StringUtils.isBlank(rule) || ROOT.equalsIgnoreCase(rule.trim());
    }

    private static boolean hasValue(Map<String, String> row) {
        // True when at least one value is non-empty.
        return row.values().stream().anyMatch(StringUtils::isNotEmpty);
    }

    /**
     * 父规则：tempName与pid相同(忽略大小写，tempName保存为大写而pid原样保存)的另一条规则。
     */
    private static RegexpConf findParent(RegexpConf rule, List<RegexpConf> rules) {
        // A blank pid makes the rule top-level; otherwise the first other rule whose name matches
        // is the parent.
        if (StringUtils.isBlank(rule.getPid())) {
            return null;
        }
        for (RegexpConf other : rules) {
            if (other != null && other != rule && other.getTempName() != null
                    && other.getTempName().trim().equalsIgnoreCase(rule.getPid().trim())) {
                return other;
            }
        }
        return null;
    }

    private static List<RegexpConf> findChildren(RegexpConf node, List<RegexpConf> rules) {
        // Children keep list order, and rules with a blank name or pid are never children.
        List<RegexpConf> children = new ArrayList<>();
        for (RegexpConf rule : rules) {
            if (rule != null && rule != node && StringUtils.isNotBlank(rule.getTempName()) && StringUtils.isNotBlank(rule.getPid())
                    && rule.getPid().trim().equalsIgnoreCase(node.getTempName().trim())) {
                children.add(rule);
            }
        }
        return children;
    }
}
