/*
 * Extracts structured data from crawled HTML and attachment bytes. getToolsInfo parses the page
 * once, collects links and title, and scores every element of a noise-stripped copy of the body to
 * choose the main-content container. From that content it derives list detection, images, dates,
 * source, HanLP keywords, summary and named entities, and optional auto-format fields. The regexp
 * and XPath variants add TemplateParser output on top, the meta-search methods turn a selector
 * template into MetaInfo rows, and the detail methods reuse getToolsInfo. Attachments take a
 * separate path through DocumentExtractor or a UTF-8/GBK text decode before the same NLP step.
 */
package com.zalnenor.webspider.core.tools;

import com.alibaba.fastjson.JSON;
import com.hankcs.hanlp.HanLP;
import com.hankcs.hanlp.seg.common.Term;
import com.zalnenor.webspider.config.ToolsConfig;
import com.zalnenor.webspider.entity.Attachment;
import com.zalnenor.webspider.entity.ImgInfo;
import com.zalnenor.webspider.entity.MetaConf;
import com.zalnenor.webspider.entity.MetaInfo;
import com.zalnenor.webspider.entity.RegexpConf;
import com.zalnenor.webspider.entity.ToolsInfo;
import com.zalnenor.webspider.entity.XpathConf;
import com.zalnenor.webspider.util.DomainUtils;
import com.zalnenor.webspider.util.MyStringUtils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 智能提取类：网页正文、标题、链接、图片、日期、来源、关键词、摘要和人名地名机构名，附件文本，元搜索结果。
 * 插件可继承本类(见 AnalyzeUtils.getPluginsCommonMethod)。
 */
@Component
public class CommonMethod {

    private static Logger logger = LoggerFactory.getLogger(CommonMethod.class);

    /**
     * Plain-text attachments are cut to this many chars before filtering and NLP.
     */
    private final static int MAX_WORDS = 100000;//附件正文最大长度

    /** 日期：2024-01-02、2024/1/2、2024.01.02、2024年1月2日，可带 HH:mm[:ss] */
    private static final Pattern DATE_PATT = Pattern.compile("(?<!\\d)((?:19|20)\\d{2})\\s*[-/.年]\\s*(\\d{1,2})\\s*[-/.月]\\s*(\\d{1,2})(?!\\d)\\s*日?"
            + "(?:[\\sT]*(\\d{1,2})[:：](\\d{1,2})(?:[:：](\\d{1,2}))?)?");

    /** 相对时间：3分钟前、2小时前、1天前 */
    private static final Pattern AGO_PATT = Pattern.compile("(\\d+)\\s*(秒|分钟|小时|天)前");

    /** 来源：xxx */
    private static final Pattern SOURCE_PATT = Pattern.compile("(?:来源|出处)\\s*[:：]\\s*([^\\s|｜/]{1,30})");

    /** 不参与正文判断的元素 */
    private static final String NOISE = "script,style,noscript,iframe,nav,header,footer,aside,form,select,button,input,textarea";

    /** 正文段落所在的元素 */
    private static final Set<String> TEXT_TAGS = new LinkedHashSet<>(Arrays.asList("p", "span", "font", "strong", "b", "em", "i", "u",
            "section", "h2", "h3", "h4", "h5", "h6", "pre", "blockquote", "center"));

    /** 自动格式化字段：key为GOVTYPE(0 政策文件，1 办事指南)，值为 字段名->页面标签 */
    private static final Map<String, String[][]> AUTO_FORMAT_LABELS = new HashMap<>();

    static {
        // Each label is used as a regex alternation anchored at a line start in getAutoFormatMap,
        // so 发文字号|文号 matches a line that starts with either form.
        AUTO_FORMAT_LABELS.put("0", new String[][]{{"DOCIDENTIFIRE", "索引号"}, {"DOCNO", "发文字号|文号"}, {"DOCPUBNAME", "发布机构|发文机关"},
                {"DOCWZ", "文种"}, {"DOCNF", "年份"}});
        AUTO_FORMAT_LABELS.put("1", new String[][]{{"BS_ZGBM", "主管部门"}, {"BS_SLJG", "受理机构"}, {"BS_BLDX", "办理对象"}, {"BS_BLTJ", "办理条件"},
                {"BS_SXCL", "所需材料"}, {"BS_CKBLLC", "窗口办理流程"}, {"BS_WSBLLC", "网上办理流程"}, {"BS_BLSX", "办理时限"},
                {"BS_BSCK", "办事窗口"}, {"BS_BLDZ", "办理地址"}, {"BS_BLDH", "办理电话"}, {"BS_BLSJ", "办理时间"}, {"BS_SFBZ", "收费标准"},
                {"BS_SFYJ", "收费依据"}, {"BS_CJWTJD", "常见问题解答"}, {"BS_BLYJ", "办理依据"}, {"BS_BZ", "备注"}});
    }

    @Autowired
    private TemplateParser templateParser;

    /**
     * Allows instances to be created outside Spring; in that case templateParser stays null and
     * templateParser() supplies a fresh one.
     */
    public CommonMethod() {
    }

    /**
     * 智能提取
     *
     * @param url             页面地址
     * @param html            页面源码
     * @param needShowContent 是否需要正文html
     * @param autoFormat      是否自动格式化(政策文件/办事指南字段)
     * @param classification  站点分类，如"政府"
     * @param title           链接标题，页面没有标题时使用
     * @return 提取结果
     */
    public ToolsInfo getToolsInfo(String url, String html, boolean needShowContent, boolean autoFormat, String classification, String title) {
        ToolsInfo toolsInfo = new ToolsInfo();
        // The base URL lets absUrl resolve relative links and image sources later on.
        Document doc = Jsoup.parse(html, url);
        toolsInfo.setUrlAndTitleMap(getUrlAndTitleMap(doc, url));

        // The link title passed in is used only when neither a heading nor the page title gives a
        // value.
        toolsInfo.setTitle(StringUtils.defaultIfEmpty(getTitle(doc), StringUtils.defaultString(title)));

        //正文：去掉导航等元素后，非链接文字最多的段落容器
        Element body = doc.body().clone();
        body.select(NOISE).remove();
        Element main = null;
        int mainScore = 0;
        // getAllElements visits the element itself and then its descendants in document order, and
        // the strict > keeps the first element with the top score. If nothing scores above 0, main
        // stays null and content is empty.
        for (Element el : body.getAllElements()) {
            int score = textScore(el);
            if (score > mainScore) {
                main = el;
                mainScore = score;
            }
        }
        String content = main == null ? "" : blockText(main);
        toolsInfo.setContent(content);
        if (needShowContent && main != null) {
            toolsInfo.setShowContent(main.outerHtml());
        }
        //列表页：标题型链接(6字以上)的文字多于正文文字
        int linkTextLen = body.select("a").stream().mapToInt(a -> a.text().trim().length()).filter(len -> len >= 6).sum();
        // Compares title-like link text with the main score; ten 12-char links give 120, which
        // beats a main score of 80 and marks the page as a list. Links shorter than 6 chars are
        // ignored.
        toolsInfo.setList(linkTextLen > mainScore);

        if (main != null) {
            toolsInfo.setImgInfoList(getImgInfoList(main));
        }
        String pageText = doc.body().text();
        // The title is passed so that dates after it in the page text rank first.
        toolsInfo.setDateTimeList(getDateTimeList(pageText, toolsInfo.getTitle()));
        Matcher matcher = SOURCE_PATT.matcher(pageText);
        if (matcher.find()) {
            toolsInfo.setSource(matcher.group(1));
            //页面注明了来源，视为转载
            toolsInfo.setOriginal(0);
        }
        // Keywords and entities come from the title plus the main content only, not from the whole
        // page.
        fillNlp(toolsInfo, toolsInfo.getTitle() + "\n" + content);
        if (autoFormat) {
            toolsInfo.setAutoFormatMap(getAutoFormatMap(toolsInfo.getTitle(), content));
        }
        return toolsInfo;
    }

    /**
     * 智能提取，加正则模板解析结果
     */
    public ToolsInfo getToolsInfoByRegexp(String url, String html, List<RegexpConf> rules, boolean needShowContent, boolean autoFormat, String title) {
        ToolsInfo toolsInfo = getToolsInfo(url, html, needShowContent, autoFormat, "", title);
        // Smart extraction runs first; the template map is added alongside it and does not replace
        // any field.
        toolsInfo.setTemplateParserMap(templateParser().regexpExtract(html, url, rules));
        return toolsInfo;
    }

    /**
     * 智能提取，加XPath模板解析结果
     */
    public ToolsInfo getToolsInfByXpath(String url, String html, List<XpathConf> rules, boolean needShowContent, boolean autoFormat, String title) {
        ToolsInfo toolsInfo = getToolsInfo(url, html, needShowContent, autoFormat, "", title);
        toolsInfo.setTemplateParserMap(templateParser().xpathExtract(html, url, rules));
        return toolsInfo;
    }

    /**
     * 附件提取：office、pdf经DocumentExtractor，txt取文本；其他类型(zip、rar)返回空结果
     *
     * @param content  文件内容
     * @param fileType 文件类型，如 .docx
     * @return 提取结果，不为null
     */
    public ToolsInfo getToolsAnnex(byte[] content, String fileType) {
        ToolsInfo toolsInfo = new ToolsInfo();
        String type = StringUtils.defaultString(fileType).toLowerCase();
        // Empty or null content returns a result with no title or content, as do unsupported types
        // such as .zip, which leave attachment null.
        if (content == null || content.length == 0) {
            return toolsInfo;
        }
        Attachment attachment = null;
        if (".pdf".equals(type)) {
            attachment = DocumentExtractor.pdfExtractor(content);
        } else if (Arrays.asList(".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx").contains(type)) {
            attachment = DocumentExtractor.officeExtractor(content);
        } else if (".txt".equals(type)) {
            // Truncation happens before MyStringUtils.filtration, so the filtered text may end up
            // shorter than MAX_WORDS.
            String text = decodeText(content);
            if (text.length() > MAX_WORDS) {
                text = text.substring(0, MAX_WORDS);
            }
            text = MyStringUtils.filtration(text);
            attachment = new Attachment();
            attachment.setContent(text);
            //第一行作为标题
            attachment.setTitle(text.split("\n")[0]);
        }
        if (attachment != null) {
            toolsInfo.setTitle(StringUtils.defaultString(attachment.getTitle()).trim());
            toolsInfo.setContent(StringUtils.defaultString(attachment.getContent()));
            // A last-modified time is added as the only date only when it is positive.
            if (attachment.getLastmodify() > 0) {
                toolsInfo.getDateTimeList().add(attachment.getLastmodify());
            }
            fillNlp(toolsInfo, toolsInfo.getTitle() + "\n" + toolsInfo.getContent());
        }
        return toolsInfo;
    }

    /**
     * 元搜索列表页：按配置的模板(MetaConf JSON)取出每条结果
     *
     * @param html           结果页源码
     * @param url            结果页地址
     * @param sourceTemplate 模板
     * @return 结果列表，模板为空时为空列表
     */
    public List<MetaInfo> getMetaList(String html, String url, String sourceTemplate) {
        // A blank template gives a null config, which metaList answers with an empty list.
        MetaConf metaConf = StringUtils.isBlank(sourceTemplate) ? null : JSON.parseObject(sourceTemplate, MetaConf.class);
        return metaList(html, url, metaConf);
    }

    /**
     * 元搜索详情页
     *
     * @param html 详情页源码
     * @param url  详情页地址
     * @return 详情信息，不为null
     */
    public MetaInfo getMetaDetails(String html, String url) {
        // Content HTML is requested and auto-format is skipped; the first date, which prefers
        // dates after the title, becomes the detail date, or 0 when none is found.
        ToolsInfo toolsInfo = getToolsInfo(url, html, true, false, "", "");
        MetaInfo metaInfo = new MetaInfo();
        metaInfo.setUrl(url);
        metaInfo.setTitle(toolsInfo.getTitle());
        metaInfo.setSource(toolsInfo.getSource());
        metaInfo.setOriginal(toolsInfo.getOriginal());
        metaInfo.setDate(toolsInfo.getDateTimeList().isEmpty() ? 0 : toolsInfo.getDateTimeList().get(0));
        metaInfo.setContent(toolsInfo.getContent());
        metaInfo.setShowContent(toolsInfo.getShowContent());
        metaInfo.setKeywords(toolsInfo.getKeyWords());
        metaInfo.setDescription(toolsInfo.getSummary());
        metaInfo.setNr(toolsInfo.getNr());
        metaInfo.setNs(toolsInfo.getNs());
        metaInfo.setNt(toolsInfo.getNt());
        metaInfo.setImgInfos(toolsInfo.getImgInfoList());
        return metaInfo;
    }

    /**
     * 知乎搜索结果页
     */
    public List<MetaInfo> zhihuMetaList(String html, String url) {
        MetaConf metaConf = new MetaConf();
        metaConf.setItem(".List-item, .SearchResult-Card");
        metaConf.setUrl(".ContentItem-title a, meta[itemprop=url]");
        metaConf.setTitle(".ContentItem-title");
        metaConf.setSource(".AuthorInfo meta[itemprop=name]");
        metaConf.setDate("meta[itemprop=dateCreated], .ContentItem-time");
        metaConf.setContent(".RichContent-inner");
        return metaList(html, url, metaConf);
    }

    /**
     * 知乎回答页：正文取回答内容，来源为回答者
     */
    public MetaInfo zhihuMetaDetails(String html, String url) {
        Document doc = Jsoup.parse(html, url);
        // Leaves only the answer in the body, so main-content scoring sees nothing else, and makes
        // the question heading the page title so getTitle returns it.
        Element answer = doc.selectFirst(".RichContent-inner, .RichText");
        if (answer != null) {
            Element title = doc.selectFirst(".QuestionHeader-title");
            answer.remove();
            doc.body().empty().appendChild(answer);
            if (title != null) {
                doc.title(title.text());
            }
        }
        MetaInfo metaInfo = getMetaDetails(doc.outerHtml(), url);
        // Parsed again from the raw html, because the first document had its body emptied and the
        // author and date selectors need the full page.
        Document origin = Jsoup.parse(html, url);
        String author = selectValue(origin, ".AuthorInfo meta[itemprop=name]", false);
        if (!author.isEmpty()) {
            metaInfo.setSource(author);
        }
        List<Long> dates = getDateTimeList(selectValue(origin, "meta[itemprop=dateCreated], .ContentItem-time", false), "");
        if (!dates.isEmpty()) {
            metaInfo.setDate(dates.get(0));
        }
        return metaInfo;
    }

    /**
     * 插件实例不经Spring创建，没有注入的模板解析类
     */
    private TemplateParser templateParser() {
        // Creates a new parser on each call when none was injected.
        return templateParser != null ? templateParser : new TemplateParser();
    }

    private List<MetaInfo> metaList(String html, String url, MetaConf metaConf) {
        List<MetaInfo> metaInfoList = new ArrayList<>();
        if (metaConf == null || StringUtils.isBlank(metaConf.getItem())) {
            return metaInfoList;
        }
        Document doc = Jsoup.parse(html, url);
        for (Element item : doc.select(metaConf.getItem())) {
            MetaInfo metaInfo = new MetaInfo();
            metaInfo.setUrl(selectValue(item, metaConf.getUrl(), true));
            // Items without a URL are skipped entirely, so the result can have fewer rows than
            // matched items.
            if (metaInfo.getUrl().isEmpty()) {
                continue;
            }
            metaInfo.setTitle(selectValue(item, metaConf.getTitle(), false));
            metaInfo.setSource(selectValue(item, metaConf.getSource(), false));
            metaInfo.setOtherUrl(selectValue(item, metaConf.getOtherUrl(), true));
            metaInfo.setContent(selectValue(item, metaConf.getContent(), false));
            metaInfo.setDescription(metaInfo.getContent());
            List<Long> dates = getDateTimeList(selectValue(item, metaConf.getDate(), false), "");
            metaInfo.setDate(dates.isEmpty() ? 0 : dates.get(0));
            if (metaConf.getOthers() != null) {
                // Extra field names are upper-cased; a selector that finds nothing stores an empty
                // string.
                metaConf.getOthers().forEach((name, selector) -> metaInfo.getOthers().put(name.toUpperCase(), selectValue(item, selector, false)));
            }
            metaInfoList.add(metaInfo);
        }
        return metaInfoList;
    }

    /**
     * 选择器取值：链接取href(或meta的content)的绝对地址，meta取content，其他取文本
     */
    private String selectValue(Element scope, String selector, boolean link) {
        // Never returns null: a blank selector or no match gives an empty string.
        if (StringUtils.isBlank(selector)) {
            return "";
        }
        Element el = scope.selectFirst(selector);
        if (el == null) {
            return "";
        }
        // With link set, an href wins, then a meta content resolved as a URL; any other element
        // falls back to its text.
        if (link && el.hasAttr("href")) {
            return el.absUrl("href");
        }
        if ("meta".equals(el.tagName())) {
            return link ? el.absUrl("content") : el.attr("content").trim();
        }
        return el.text().trim();
    }

    /**
     * 标题：与title开头一致的h1~h3标题，否则为title
     */
    private String getTitle(Document doc) {
        String pageTitle = doc.title().trim();
        for (Element h : doc.select("h1, h2, h3")) {
            String text = h.text().trim();
            // Takes the first h1 to h3 of at least 4 chars that begins the page title, so a title
            // Notice on X - Site with heading Notice on X yields the heading. With an empty page
            // title the first long-enough heading wins.
            if (text.length() >= 4 && (pageTitle.isEmpty() || pageTitle.startsWith(text))) {
                return text;
            }
        }
        return pageTitle;
    }

    /**
     * 页面链接：1 同站点，0 其他站点；绝对地址 -> 链接文字
     */
    private Map<Integer, LinkedHashMap<String, String>> getUrlAndTitleMap(Document doc, String url) {
        Map<Integer, LinkedHashMap<String, String>> urlAndTitleMap = new HashMap<>();
        // Both keys are always present, so callers can read either map without a null check.
        urlAndTitleMap.put(0, new LinkedHashMap<>());
        urlAndTitleMap.put(1, new LinkedHashMap<>());
        String domain = DomainUtils.getDomainSite(url);
        for (Element a : doc.select("a[href]")) {
            String href = a.absUrl("href");
            // Skips links whose resolved form is not http or https, such as mailto links or
            // unresolvable ones.
            if (!href.startsWith("http")) {
                continue;
            }
            if (href.contains("#")) {
                // Dropping the fragment merges page#a and page#b into one entry.
                href = href.substring(0, href.indexOf('#'));
            }
            String text = StringUtils.defaultIfEmpty(a.text().trim(), a.attr("title").trim());
            Map<String, String> map = urlAndTitleMap.get(domain.equals(DomainUtils.getDomainSite(href)) ? 1 : 0);
            // The first non-empty text for a URL is kept; a later anchor fills it only if the
            // stored text is empty.
            if (StringUtils.isEmpty(map.get(href))) {
                map.put(href, text);
            }
        }
        return urlAndTitleMap;
    }

    /**
     * 元素的正文分值：直接文字和直接段落中非链接文字的长度
     */
    private int textScore(Element el) {
        int score = 0;
        // Only direct children count, so the element that directly holds the paragraphs scores,
        // not body or wrappers further up.
        for (Node child : el.childNodes()) {
            if (child instanceof TextNode) {
                score += ((TextNode) child).text().trim().length();
            } else if (child instanceof Element) {
                Element c = (Element) child;
                if (TEXT_TAGS.contains(c.tagName())
                        || ("div".equals(c.tagName()) && c.children().select("div, table, ul, ol, p").isEmpty())) {
                    int linkLen = c.select("a").stream().mapToInt(a -> a.text().trim().length()).sum();
                    // Link text is subtracted; a p of 120 chars that includes 20 chars of links
                    // adds 100.
                    score += Math.max(0, c.text().trim().length() - linkLen);
                }
            }
        }
        return score;
    }

    /**
     * 元素文本，块级元素和br换行
     */
    private String blockText(Element el) {
        StringBuilder sb = new StringBuilder();
        // A newline is added on entering any block element or br, before its text, so each block
        // starts on a new line.
        NodeTraversor.traverse((node, depth) -> {
            if (node instanceof TextNode) {
                sb.append(((TextNode) node).text());
            } else if (node instanceof Element && (((Element) node).isBlock() || "br".equals(((Element) node).tagName()))) {
                sb.append('\n');
            }
        }, el);
        // Non-breaking spaces become normal spaces before trimming, and blank lines are dropped,
        // so no empty lines remain.
        return Arrays.stream(sb.toString().split("\n")).map(s -> s.replace('\u00a0', ' ').trim()).filter(s -> !s.isEmpty())
                .collect(Collectors.joining("\n"));
    }

    private List<ImgInfo> getImgInfoList(Element main) {
        List<ImgInfo> imgInfoList = new ArrayList<>();
        for (Element img : main.select("img[src]")) {
            String src = img.absUrl("src");
            if (!src.startsWith("http")) {
                continue;
            }
            ImgInfo imgInfo = new ImgInfo();
            imgInfo.setUrl(src);
            String path = src.replaceAll("[?#].*$", "");
            String name = path.substring(path.lastIndexOf('/') + 1);
            imgInfo.setType(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "");
            imgInfo.setImageSize(img.hasAttr("width") && img.hasAttr("height") ? img.attr("width") + "*" + img.attr("height") : "");
            imgInfo.setThumbnail(src);
            //正文第一张图作为新闻缩略图
            imgInfo.setNewsThumbnail(imgInfoList.isEmpty() ? src : "");
            imgInfoList.add(imgInfo);
        }
        return imgInfoList;
    }

    /**
     * 文本中的日期(毫秒)，标题之后的在前，不含将来的时间
     */
    private List<Long> getDateTimeList(String text, String title) {
        int start = StringUtils.isEmpty(title) ? -1 : text.indexOf(title);
        // When the title occurs after position 0, the text from the title onward is searched
        // first, then the part before it; at position 0, or when not found, the whole text is one
        // part.
        List<String> parts = start > 0 ? Arrays.asList(text.substring(start), text.substring(0, start)) : Arrays.asList(text);
        long now = System.currentTimeMillis();
        // The linked set removes duplicate instants and keeps the position where each was first
        // found.
        Set<Long> dates = new LinkedHashSet<>();
        for (String part : parts) {
            Matcher matcher = DATE_PATT.matcher(part);
            while (matcher.find()) {
                try {
                    LocalDateTime time = LocalDateTime.of(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                            Integer.parseInt(matcher.group(3)), matcher.group(4) == null ? 0 : Integer.parseInt(matcher.group(4)),
                            matcher.group(5) == null ? 0 : Integer.parseInt(matcher.group(5)), matcher.group(6) == null ? 0 : Integer.parseInt(matcher.group(6)));
                    long millis = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    // Dates in the future are dropped.
                    if (millis <= now) {
                        dates.add(millis);
                    }
                } catch (Exception e) {
                    //不是有效日期
                }
            }
        }
        Matcher matcher = AGO_PATT.matcher(text);
        // Relative times are used only when no absolute date was found, and only the first match
        // counts; 3小时前 gives now minus 3 × 3600000 ms.
        if (dates.isEmpty() && matcher.find()) {
            long n = Long.parseLong(matcher.group(1));
            long unit = "秒".equals(matcher.group(2)) ? 1000L : "分钟".equals(matcher.group(2)) ? 60000L : "小时".equals(matcher.group(2)) ? 3600000L : 86400000L;
            dates.add(now - n * unit);
        }
        return new ArrayList<>(dates);
    }

    /**
     * 关键词、摘要、人名、地名、机构名
     */
    private void fillNlp(ToolsInfo toolsInfo, String text) {
        if (StringUtils.isBlank(text)) {
            return;
        }
        try {
            // Only the first 10000 chars are analysed, to bound HanLP's cost.
            String part = text.length() > 10000 ? text.substring(0, 10000) : text;
            toolsInfo.setKeyWords(String.join(";", HanLP.extractKeyword(part, 5)));
            toolsInfo.setSummary(String.join("。", HanLP.extractSummary(part, 3)));
            Set<String> nr = new LinkedHashSet<>();
            Set<String> ns = new LinkedHashSet<>();
            Set<String> nt = new LinkedHashSet<>();
            List<Term> terms = HanLP.newSegment().enableNameRecognize(true).enablePlaceRecognize(true).enableOrganizationRecognize(true).seg(part);
            for (Term term : terms) {
                String nature = String.valueOf(term.nature);
                // Single-char words are skipped before tagging, so one-char names never reach the
                // sets.
                if (term.word.trim().length() < 2) {
                    continue;
                }
                // The nr, ns and nt tag prefixes are HanLP's person, place and organisation
                // natures; the sets keep the first-seen order and drop repeats.
                if (nature.startsWith("nr")) {
                    nr.add(term.word.trim());
                } else if (nature.startsWith("ns")) {
                    ns.add(term.word.trim());
                } else if (nature.startsWith("nt")) {
                    nt.add(term.word.trim());
                }
            }
            toolsInfo.setNr(String.join(";", nr));
            toolsInfo.setNs(String.join(";", ns));
            toolsInfo.setNt(String.join(";", nt));
        } catch (Exception e) {
            // On failure the error is logged and fields not yet set stay unset.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 自动格式化：标题含政策关键词为政策文件(0)，正文含业务关键词为办事指南(1)；字段取"标签：值"或标签的下一行
     */
    private Map<String, Map<String, String>> getAutoFormatMap(String title, String content) {
        Map<String, Map<String, String>> autoFormatMap = new LinkedHashMap<>();
        // Policy keywords are tested against the title first; business keywords are tested against
        // the content only when no policy keyword matched.
        String govType = ToolsConfig.policys.stream().anyMatch(title::contains) ? "0"
                : ToolsConfig.business.stream().anyMatch(content::contains) ? "1" : null;
        if (govType == null) {
            return autoFormatMap;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String[] lines = content.split("\n");
        for (String[] label : AUTO_FORMAT_LABELS.get(govType)) {
            Pattern pattern = Pattern.compile("^(?:" + label[1] + ")\\s*[:：]?\\s*(.*)$");
            // The first matching line wins for each field, because the loop stops once the key is
            // present.
            for (int i = 0; i < lines.length && !fields.containsKey(label[0]); i++) {
                Matcher matcher = pattern.matcher(lines[i]);
                if (matcher.find()) {
                    String value = matcher.group(1).trim();
                    // An empty value after the label takes the next line instead; 索引号：ABC gives
                    // ABC, while a bare 索引号 line takes the following line.
                    fields.put(label[0], value.isEmpty() && i + 1 < lines.length ? lines[i + 1] : value);
                }
            }
        }
        autoFormatMap.put(govType, fields);
        return autoFormatMap;
    }

    /**
     * 文本文件解码：UTF-8，否则GBK
     */
    private String decodeText(byte[] content) {
        try {
            // A new decoder reports malformed input rather than replacing it, so bytes that are
            // not valid UTF-8 throw and fall back to GBK.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(content)).toString();
        } catch (CharacterCodingException e) {
            return new String(content, Charset.forName("GBK"));
        }
    }
}
