package com.zalnenor.webspider.core.renderagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class RenderAgentMethodTest {

    @Test
    public void returnsPageWrittenByScript() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("<html><head><meta charset=\"utf-8\"></head><body><div id=\"x\"></div>"
                    + "<script>document.getElementById('x').textContent='脚本写入的内容';</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            RenderAgentMethod renderAgentMethod = new RenderAgentMethod();
            ReflectionTestUtils.setField(renderAgentMethod, "chromedriver", "/usr/bin/chromedriver");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            AgentResponse response = renderAgentMethod.getRenderResponse(new AgentPara().setUrl(url), 20000L);
            assertEquals(200, response.getHttpcode());
            assertEquals(url, response.getRealUrl());
            assertTrue(new String(response.getContent(), StandardCharsets.UTF_8).contains("<div id=\"x\">脚本写入的内容</div>"));
        } finally {
            server.stop(0);
        }
    }
}
