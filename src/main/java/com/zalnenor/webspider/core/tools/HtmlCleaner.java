/*
 * Parses page source with jsoup against the page address, rewrites every href and src attribute to
 * an absolute URL, optionally filters the tree through jsoup's relaxed safelist, and returns the
 * serialized HTML.
 */
package com.zalnenor.webspider.core.tools;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Safelist;
import org.springframework.stereotype.Component;

/**
 * 网页源码清洗类
 */
@Component
public class HtmlCleaner {

    /**
     * 规范化网页源码，href、src转为绝对地址
     *
     * @param html      网页源码
     * @param url       网页地址
     * @param isRelaxed 为true时只保留 Safelist.relaxed() 中的标签和属性
     * @return 规范化后的源码
     */
    public String standardizingHtml(String html, String url, boolean isRelaxed) {
        // A null source or address becomes an empty string, so null input gives an empty document
        // instead of an exception.
        Document doc = Jsoup.parse(html == null ? "" : html, url == null ? "" : url);
        absUrl(doc, "href");
        absUrl(doc, "src");
        if (isRelaxed) {
            doc = new Cleaner(Safelist.relaxed()).clean(doc);
        }
        return doc.outerHtml();
    }

    private void absUrl(Document doc, String attr) {
        for (Element element : doc.select("[" + attr + "]")) {
            String abs = element.absUrl(attr);
            // absUrl returns an empty string when the value can't be resolved, such as a relative
            // path with no base address, so the raw value is kept then.
            if (!abs.isEmpty()) {
                element.attr(attr, abs);
            }
        }
    }
}
