/*
 * Checks that AnalyzeUtils sorts URLs by file extension: a .do page is neither skipped as a
 * no-crawl type nor counted as an attachment, while a .rm link is skipped and a .doc link counts
 * as an attachment.
 */
package com.zalnenor.webspider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class AnalyzeUtilsTest {

    @Test
    public void extensionsMatchWholeEntriesOfTheLists() {
        assertFalse(AnalyzeUtils.isInNoCrawlType("http://127.0.0.1/news/detail.do"));
        assertTrue(AnalyzeUtils.isInNoCrawlType("http://127.0.0.1/video/clip.rm"));
        // Both keys get a URL-to-link-text map, and only the .doc entry's text is expected back.
        Map<Integer, LinkedHashMap<String, String>> links = new HashMap<>();
        links.put(0, new LinkedHashMap<>());
        links.put(1, new LinkedHashMap<>());
        links.get(1).put("http://127.0.0.1/files/guide.doc", "附件一");
        links.get(1).put("http://127.0.0.1/news/detail.do", "办事指南");
        assertEquals("附件一", AnalyzeUtils.getAttachmentNames(links));
    }
}
