/*
 * Fetches one URL with a GET request through OkHttp and fills an AgentResponse with the requested
 * and final URL, status code, three timings, a size-capped copy of the body, a charset and a
 * file-type suffix. getAgentResponse builds the request headers and, only when a read timeout or
 * proxy is asked for, a derived client. It then passes the body stream to readContent, the content
 * type and body bytes to getCharset, and the final path, content type and Content-Disposition
 * header to getFileType. Apart from the injected client, the class holds only compiled patterns,
 * which are never modified.
 */
package com.zalnenor.webspider.core.agent.okhttpclient;

import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;
import com.zalnenor.webspider.util.AnalyzeUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 用OkHttp以GET方式抓取一个url，重定向自动跟随
 */
public class OkHttpGet {

    //页面源码中查找编码的字节数
    private static final int CHARSET_SNIFF_LENGTH = 4096;
    //<meta charset="gbk"> 或 <meta http-equiv="Content-Type" content="text/html; charset=gbk">
    private static final Pattern META_CHARSET = Pattern.compile("<meta[^>]*?charset\\s*=\\s*[\"']?\\s*([-\\w.:]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Captures the name from both filename= and filename*= forms; for attachment;
     * filename*=UTF-8''report.docx the optional charset'language' prefix is skipped and group 1 is
     * report.docx, taken as is without percent-decoding.
     */
    private static final Pattern DISPOSITION_FILENAME = Pattern.compile("filename\\*?\\s*=\\s*[\"']?(?:[-\\w]+'[^']*')?([^\"';]+)", Pattern.CASE_INSENSITIVE);

    /**
     * Base client shared by every call; per-request variants are derived from it with newBuilder,
     * so this instance itself is never reconfigured.
     */
    private OkHttpClient client;

    public OkHttpGet(OkHttpClient client) {
        this.client = client;
    }

    /**
     * @param para 访问参数
     * @param returnContent 是否读取实体内容
     * @throws java.net.SocketTimeoutException 连接或读取超时
     */
    public AgentResponse getAgentResponse(AgentPara para, boolean returnContent) throws Exception {
        AgentResponse agentResponse = new AgentResponse();
        // The URL as requested; realUrl is set later from the final request, so the two differ
        // after a redirect.
        agentResponse.setInUrl(para.getUrl());

        Request.Builder requestBuilder = new Request.Builder().url(para.getUrl());
        if (StringUtils.isNotEmpty(para.getUserAgent())) {
            // Request.Builder.header replaces any earlier value, so a User-Agent entry in
            // headerMap, applied later, wins over this one.
            requestBuilder.header("User-Agent", para.getUserAgent());
        }
        //useProxy/proxyHost/proxyPort为代理设置，不作为请求头发送
        String proxyHost = para.isIsproxy() ? para.getProxyIp() : null;
        // Read unconditionally but used only when a proxy host ends up non-empty.
        int proxyPort = para.getProxyPort();
        Map<String, String> headerMap = para.getHeaderMap();
        if (headerMap != null) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                String key = entry.getKey();
                if ("useProxy".equals(key) || "proxyHost".equals(key) || "proxyPort".equals(key)) {
                    continue;
                }
                if (StringUtils.isNotEmpty(key) && entry.getValue() != null) {
                    requestBuilder.header(key, entry.getValue());
                }
            }
            // The headerMap proxy settings override the entity's own; a missing or non-numeric
            // proxyPort becomes 0 through NumberUtils.toInt.
            if ("true".equals(headerMap.get("useProxy"))) {
                proxyHost = headerMap.get("proxyHost");
                proxyPort = NumberUtils.toInt(headerMap.get("proxyPort"));
            }
        }

        OkHttpClient httpClient = client;
        // A derived client is built only when needed; newBuilder keeps the base client's
        // connection pool and other settings, so only the read timeout or proxy differ.
        if (para.getSocketTimeout() > 0 || StringUtils.isNotEmpty(proxyHost)) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (para.getSocketTimeout() > 0) {
                // socketTimeout is in milliseconds and replaces only the read timeout; connect and
                // write timeouts stay as on the base client.
                builder.readTimeout(para.getSocketTimeout(), TimeUnit.MILLISECONDS);
            }
            if (StringUtils.isNotEmpty(proxyHost)) {
                builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
            }
            httpClient = builder.build();
        }

        long start = System.currentTimeMillis();
        // try-with-resources closes the response and frees its connection even when reading the
        // body throws; timeouts and I/O errors propagate to the caller.
        try (Response response = httpClient.newCall(requestBuilder.build()).execute()) {
            // execute returns once the headers have arrived, so responseTime covers connecting,
            // any redirects and the wait for headers, not the body.
            long responded = System.currentTimeMillis();
            agentResponse.setResponseTime(responded - start);
            agentResponse.setRealUrl(response.request().url().toString());
            agentResponse.setHttpcode(response.code());

            ResponseBody body = response.body();
            MediaType mediaType = body != null ? body.contentType() : null;
            // The file type is worked out even when the body is not read, from headers and the
            // final URL path only.
            agentResponse.setFileType(getFileType(response.request().url().encodedPath(), mediaType, response.header("Content-Disposition")));

            // An empty array rather than null, so setContent and getCharset never see null when
            // the body is skipped or absent.
            byte[] content = new byte[0];
            if (returnContent && body != null) {
                content = readContent(body.byteStream(), para.getFileLength());
            }
            long downloaded = System.currentTimeMillis();
            // Covers only reading the body, so it is close to zero when returnContent is false.
            agentResponse.setDownloadTime(downloaded - responded);
            agentResponse.setTotalTime(downloaded - start);
            agentResponse.setContent(content);
            // Must run after the body is read; with no content only the Content-Type charset or
            // the utf-8 default can apply.
            agentResponse.setCharset(getCharset(mediaType, content));
        }
        return agentResponse;
    }

    /**
     * 读取实体内容，最多maxLength字节
     */
    private static byte[] readContent(InputStream in, int maxLength) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Each read asks for at most what is left under maxLength, so the result never exceeds it;
        // with maxLength 10000 it reads 8192 then 1808 bytes and stops without another read, and a
        // maxLength of 0 or less returns an empty array.
        while (out.size() < maxLength && (n = in.read(buffer, 0, Math.min(buffer.length, maxLength - out.size()))) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * 编码：Content-Type头，否则页面<meta>，否则utf-8
     */
    private static String getCharset(MediaType mediaType, byte[] content) {
        String charset = null;
        if (mediaType != null && mediaType.charset() != null) {
            charset = mediaType.charset().name();
        }
        if (charset == null && content.length > 0) {
            // ISO-8859-1 maps every byte to exactly one char, so an ASCII meta tag is found
            // whatever the page's real encoding; only the first 4096 bytes are scanned.
            String head = new String(content, 0, Math.min(content.length, CHARSET_SNIFF_LENGTH), StandardCharsets.ISO_8859_1);
            Matcher matcher = META_CHARSET.matcher(head);
            if (matcher.find()) {
                charset = matcher.group(1);
            }
        }
        // Charset.isSupported throws IllegalCharsetNameException for a malformed name; that case
        // and an unsupported name both fall through to utf-8.
        try {
            if (charset != null && Charset.isSupported(charset)) {
                return charset;
            }
        } catch (Exception e) {
            //非法的编码名称
        }
        return "utf-8";
    }

    /**
     * 文件类型：页面为.html/.htm/.json，附件为AnalyzeUtils.attachmentTypeStr中的后缀
     */
    private static String getFileType(String path, MediaType mediaType, String disposition) {
        String urlType = "";
        int dot = path.lastIndexOf('.');
        // The dot counts only when it lies in the last path segment; for /a/b.v1/file the dot at 4
        // is before the slash at 7, so urlType stays empty, while /doc/report.PDF gives .pdf.
        if (dot > path.lastIndexOf('/')) {
            urlType = path.substring(dot).toLowerCase();
        }
        String mime = mediaType != null ? (mediaType.type() + "/" + mediaType.subtype()).toLowerCase() : "";
        // An HTML or JSON content type decides first, ahead of any attachment name or URL suffix.
        if (mime.contains("html")) {
            return ".htm".equals(urlType) ? ".htm" : ".html";
        }
        if (mime.contains("json")) {
            return ".json";
        }
        //附件：Content-Disposition中的文件名，url后缀，Content-Type
        if (disposition != null) {
            // The Content-Disposition name is used only when its suffix is one of
            // AnalyzeUtils.ATTACHMENT_TYPES; otherwise the URL suffix and then the content type
            // are tried.
            Matcher matcher = DISPOSITION_FILENAME.matcher(disposition);
            if (matcher.find()) {
                String fileName = matcher.group(1).trim();
                if (fileName.lastIndexOf('.') >= 0) {
                    String type = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
                    if (AnalyzeUtils.ATTACHMENT_TYPES.contains(type)) {
                        return type;
                    }
                }
            }
        }
        if (AnalyzeUtils.ATTACHMENT_TYPES.contains(urlType) || ".html".equals(urlType) || ".htm".equals(urlType) || ".json".equals(urlType)) {
            return urlType;
        }
        switch (mime) {
            // No content type at all is treated as a page.
            case "":
                return ".html";
            case "application/pdf":
                return ".pdf";
            case "application/msword":
                return ".doc";
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                return ".docx";
            case "application/vnd.ms-excel":
                return ".xls";
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                return ".xlsx";
            case "application/vnd.ms-powerpoint":
                return ".ppt";
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                return ".pptx";
            case "application/zip":
                return ".zip";
            case "application/x-rar-compressed":
            case "application/vnd.rar":
                return ".rar";
            case "text/plain":
                return ".txt";
            // Reached only with a non-null mediaType, because a null one gives the empty mime
            // handled by the first case.
            default:
                //其他类型（图片等）取url后缀，没有后缀时取Content-Type的子类型
                return StringUtils.isNotEmpty(urlType) ? urlType : "." + mediaType.subtype().toLowerCase();
        }
    }
}
