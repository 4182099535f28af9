/*
 * Drives RenderAgentMethod.getRenderResponse, which loads pages through the chromedriver at
 * /usr/bin/chromedriver, against a local HttpServer. One page writes text into a div with a
 * script, so only a rendered DOM contains that text. A second page declares gbk in a meta tag, and
 * a third answers after five seconds. The driver path is set into the private field by reflection
 * before each render.
 */
package com.zalnenor.webspider.core.renderagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class RenderAgentMethodTest {

    private static HttpServer server;
    private static String base;

    private final RenderAgentMethod renderAgentMethod = new RenderAgentMethod();

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The div is empty in the served HTML; the text appears only after the script runs.
        server.createContext("/page", ex -> send(ex, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body><div id=\"x\"></div>"
                + "<script>document.getElementById('x').textContent='脚本写入的内容';</script></body></html>").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/gbk", ex -> send(ex, "text/html", "<html><head><meta charset=\"gbk\"></head><body>中文页面</body></html>".getBytes("GBK")));
        server.createContext("/slow", ex -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            send(ex, "text/html", "late".getBytes());
        });
        // A cached pool keeps the five-second handler from blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private AgentResponse render(String path, long timeout) {
        ReflectionTestUtils.setField(renderAgentMethod, "chromedriver", "/usr/bin/chromedriver");
        // The timeout is in milliseconds: 20000 for normal pages, 1000 against the 5000 ms delay.
        return renderAgentMethod.getRenderResponse(new AgentPara().setUrl(base + path), timeout);
    }

    @Test
    public void returnsPageWrittenByScript() throws Exception {
        AgentResponse response = render("/page", 20000L);
        assertEquals(200, response.getHttpcode());
        assertEquals(base + "/page", response.getRealUrl());
        // Content is the DOM after scripts ran, not the served source, so the div holds the
        // script's text.
        assertTrue(new String(response.getContent(), StandardCharsets.UTF_8).contains("<div id=\"x\">脚本写入的内容</div>"));
    }

    @Test
    public void contentIsInTheCharsetThePageDeclares() throws Exception {
        AgentResponse response = render("/gbk", 20000L);
        // The charset comes from the meta tag in lower case, and the content bytes are encoded in
        // it.
        assertEquals("gbk", response.getCharset());
        assertTrue(new String(response.getContent(), response.getCharset()).contains("中文页面"));
    }

    @Test
    public void pageLoadTimeoutGivesMinusNine() {
        // A page load past the timeout gives httpcode -9, the same code AgentMethod gives for a
        // socket timeout.
        assertEquals(-9, render("/slow", 1000L).getHttpcode());
    }
}
