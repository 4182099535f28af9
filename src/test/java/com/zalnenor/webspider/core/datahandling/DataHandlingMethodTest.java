package com.zalnenor.webspider.core.datahandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The index sink: IDX files (type 0) and Elasticsearch (type 1, needs the stand-in on
 * 127.0.0.1:9200, started by `bash scripts/services.sh es`).
 */
public class DataHandlingMethodTest {

    private static final String ES = "http://127.0.0.1:9200";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Eight hex characters of a random UUID, all lower case, so the name is valid as an index
     * name.
     */
    private final String index = "webspider-test-" + UUID.randomUUID().toString().substring(0, 8);

    private DataHandlingMethod sink(int type, String url) {
        DataHandlingMethod sink = new DataHandlingMethod();
        ReflectionTestUtils.setField(sink, "indexType", type);
        ReflectionTestUtils.setField(sink, "indexDir", folder.getRoot().getPath());
        ReflectionTestUtils.setField(sink, "indexUrl", url);
        ReflectionTestUtils.setField(sink, "okHttpClient", client);
        return sink;
    }

    /**
     * The expected IDX text puts these fields in its own fixed order, not the insertion order of
     * this map.
     */
    private static Map<String, String> doc(String db, String ref, String title, String content) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("#DREFIELD URL", "http://127.0.0.1/" + ref + ".html");
        map.put("#DREDBNAME", db);
        map.put("#DREREFERENCE", ref);
        map.put("#DREDATE", "1500000000");
        map.put("#DRECONTENT", content);
        map.put("#DRETITLE", title);
        // The newline inside SHOWCONTENT must come out as a space in the single-line IDX field.
        map.put("#DREFIELD SHOWCONTENT", "<p>" + content + "</p>\n<p>二</p>");
        return map;
    }

    @Test
    public void type0WritesBatchAsIdxFile() throws Exception {
        assertTrue(sink(0, ES).intoIndex(Arrays.asList(doc("news", "r1", "标题一", "正文一"), doc("news", "r2", "标题二", "正文二"))));
        File[] files = folder.getRoot().listFiles();
        // Both documents of the batch go into one file.
        assertEquals(1, files.length);
        assertEquals(idx("r1", "一") + idx("r2", "二"), FileUtils.readFileToString(files[0], StandardCharsets.UTF_8));
    }

    /**
     * One expected IDX record: URL and SHOWCONTENT as name="value", title and content on the line
     * after their tag, reference, date and database as name value, closed by #DREENDDOC.
     */
    private static String idx(String ref, String n) {
        return "#DREREFERENCE " + ref + "\n"
                + "#DREFIELD URL=\"http://127.0.0.1/" + ref + ".html\"\n"
                + "#DREFIELD SHOWCONTENT=\"<p>正文" + n + "</p> <p>二</p>\"\n"
                + "#DRETITLE\n标题" + n + "\n#DREDATE 1500000000\n#DREDBNAME news\n"
                + "#DRECONTENT\n正文" + n + "\n#DREENDDOC\n";
    }

    @Test
    public void type1IndexesBatchIntoElasticsearch() throws Exception {
        DataHandlingMethod sink = sink(1, ES);
        // The index is absent before the bulk, so the later true result shows that intoIndex
        // created it.
        assertFalse(sink.isExists(index));
        try {
            assertTrue(sink.intoIndex(Arrays.asList(doc(index, "r1", "标题一", "正文一"), doc(index, "r2", "标题二", "正文二"))));
            assertTrue(sink.isExists(index));
            // Reading _doc/r2 shows the #DREREFERENCE value became the document id, with the #
            // prefix dropped from field names and DREFIELD URL stored as URL.
            try (Response response = client.newCall(new Request.Builder().url(ES + "/" + index + "/_doc/r2").build()).execute()) {
                JSONObject source = JSON.parseObject(response.body().string()).getJSONObject("_source");
                assertEquals("http://127.0.0.1/r2.html", source.getString("URL"));
                assertEquals("标题二", source.getString("DRETITLE"));
                assertEquals("正文二", source.getString("DRECONTENT"));
                assertEquals("1500000000", source.getString("DREDATE"));
            }
        } finally {
            client.newCall(new Request.Builder().url(ES + "/" + index).delete().build()).execute().close();
        }
    }

    @Test
    public void type1ReportsFailureWhenBulkHasErrors() throws Exception {
        // upper case is not allowed in an index name: ES answers 200 with an item error
        assertFalse(sink(1, ES).intoIndex(Arrays.asList(doc("Bad_" + index, "r1", "标题一", "正文一"))));
    }

    @Test
    public void isExistsIsFalseWhenServerIsDown() {
        // Nothing is expected to listen on port 1, so the request fails and isExists reports false
        // instead of throwing.
        assertFalse(sink(1, "http://127.0.0.1:1").isExists(index));
    }
}
