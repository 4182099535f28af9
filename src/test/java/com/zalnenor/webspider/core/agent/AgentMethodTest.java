/*
 * Checks AgentMethod.getAgentResponse against a local HttpServer whose contexts each set up one
 * case: a GBK page that declares its charset in a meta tag, a 302 redirect, a 404, a binary file
 * typed by its URL extension, a download typed by Content-Disposition, and a response delayed two
 * seconds. Before each fetch, a fresh OkHttpClient from WebSpiderApplication.okHttpClient() is set
 * into AgentMethod's private field by reflection, so the test runs with the application's own
 * client settings. The HTTPS test creates a certificate with keytool at run time. It then checks
 * that a host named in the certificate succeeds and a host it does not name fails.
 */
package com.zalnenor.webspider.core.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalnenor.webspider.WebSpiderApplication;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class AgentMethodTest {

    /**
     * ISO-8859-1 maps each character to one byte, so the fetched content can be compared byte for
     * byte.
     */
    private static final byte[] PDF = "%PDF-1.4 test".getBytes(StandardCharsets.ISO_8859_1);
    /**
     * Body for the Content-Disposition case, compared byte for byte with the fetched content.
     */
    private static final byte[] DOCX = {'P', 'K', 3, 4, 1, 2, 3};

    private static HttpServer server;
    /**
     * A cached pool serves requests on separate threads. This keeps the /slow handler, still
     * sleeping after the client gave up, from holding back the next test's request.
     */
    private static ExecutorService executor;
    private static String base;

    private AgentMethod agentMethod = new AgentMethod();

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gbk", ex -> send(ex, 200, "text/html",
                "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\"></head><body>中文页面</body></html>".getBytes("GBK")));
        // The Location is relative; the client resolves it against the request URL, so the real
        // URL becomes base + /new.htm.
        server.createContext("/old", ex -> {
            ex.getResponseHeaders().add("Location", "/new.htm");
            send(ex, 302, "text/html", new byte[0]);
        });
        server.createContext("/new.htm", ex -> send(ex, 200, "text/html; charset=utf-8", "<p>target</p>".getBytes("utf-8")));
        server.createContext("/missing", ex -> send(ex, 404, "text/html", "not found".getBytes()));
        server.createContext("/files/report.pdf", ex -> send(ex, 200, "application/octet-stream", PDF));
        server.createContext("/download", ex -> {
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"plan.docx\"");
            send(ex, 200, "application/octet-stream", DOCX);
        });
        // The sleep of 2000 ms is far above the 300 ms socket timeout the slow test sets.
        server.createContext("/slow", ex -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            send(ex, 200, "text/html", "late".getBytes());
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // shutdownNow interrupts a handler still sleeping; it restores the interrupt flag and
        // still tries to send.
        executor.shutdownNow();
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", contentType);
        // For sendResponseHeaders, -1 means no body, while 0 would mean a chunked body of unknown
        // length, so the empty 302 passes -1.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private AgentResponse fetch(AgentPara para) {
        // AgentMethod is created without Spring here, so its okHttpClient field is filled by
        // reflection; the HTTPS test sets its own client instead.
        ReflectionTestUtils.setField(agentMethod, "okHttpClient", new WebSpiderApplication().okHttpClient());
        return agentMethod.getAgentResponse(para, true);
    }

    @Test
    public void gbkPageDecodesWithCharsetFromMeta() throws Exception {
        AgentResponse response = fetch(new AgentPara().setUrl(base + "/gbk"));
        assertEquals(200, response.getHttpcode());
        assertEquals(".html", response.getFileType());
        // The charset name is compared ignoring case, so either GBK or gbk passes.
        assertTrue(response.getCharset().equalsIgnoreCase("gbk"));
        assertTrue(new String(response.getContent(), response.getCharset()).contains("中文页面"));
    }

    @Test
    public void redirectGivesTargetAsRealUrl() {
        AgentResponse response = fetch(new AgentPara().setUrl(base + "/old"));
        // inUrl keeps the URL that was requested, and realUrl holds the URL reached after the
        // redirect.
        assertEquals(base + "/old", response.getInUrl());
        assertEquals(base + "/new.htm", response.getRealUrl());
        assertEquals(200, response.getHttpcode());
        assertEquals(".htm", response.getFileType());
    }

    @Test
    public void notFoundKeepsCode() {
        assertEquals(404, fetch(new AgentPara().setUrl(base + "/missing")).getHttpcode());
    }

    @Test
    public void attachmentTypeFromUrlOrDisposition() {
        // The .pdf type comes from the path extension.
        AgentResponse pdf = fetch(new AgentPara().setUrl(base + "/files/report.pdf"));
        assertEquals(".pdf", pdf.getFileType());
        assertArrayEquals(PDF, pdf.getContent());
        // The URL /download?id=7 has no extension, so .docx can only come from the filename in
        // Content-Disposition.
        AgentResponse docx = fetch(new AgentPara().setUrl(base + "/download?id=7"));
        assertEquals(".docx", docx.getFileType());
        assertArrayEquals(DOCX, docx.getContent());
    }

    @Test
    public void contentIsCutAtFileLength() {
        // setFileLength(5) caps the stored bytes: the 13-byte PDF body is cut to 5.
        assertEquals(5, fetch(new AgentPara().setUrl(base + "/files/report.pdf").setFileLength(5)).getContent().length);
    }

    @Test
    public void slowPageGivesMinusNine() {
        // A 300 ms socket timeout against a 2 s delay; the timeout shows up as httpcode -9.
        assertEquals(-9, fetch(new AgentPara().setUrl(base + "/slow").setSocketTimeout(300)).getHttpcode());
    }

    @Test
    public void httpsCertificateMustNameTheHost() throws Exception {
        // A fresh temp directory keeps the keystore file apart from any earlier run.
        File keystore = new File(Files.createTempDirectory("tls").toFile(), "site.p12");
        char[] password = "secret".toCharArray();
        // The certificate names localhost in both CN and SAN and no other host; inheritIO sends
        // keytool's output to the test log.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "site", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // Exit code 0 from keytool means the keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is loaded as the trust store, so the client trusts this self-signed
        // certificate.
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> send(ex, 200, "text/html", "<p>secure</p>".getBytes()));
        https.start();
        try {
            // the program's client, trusting this certificate, which names localhost only
            ReflectionTestUtils.setField(agentMethod, "okHttpClient", new WebSpiderApplication().okHttpClient().newBuilder()
                    .sslSocketFactory(ssl.getSocketFactory(), (X509TrustManager) trust.getTrustManagers()[0]).build());
            int port = https.getAddress().getPort();
            // localhost matches the certificate, so the request gets 200.
            assertEquals(200, agentMethod.getAgentResponse(new AgentPara().setUrl("https://localhost:" + port + "/"), true).getHttpcode());
            assertEquals(-7, agentMethod.getAgentResponse(new AgentPara().setUrl("https://127.0.0.1:" + port + "/"), true).getHttpcode());
        } finally {
            https.stop(0);
        }
    }
}
