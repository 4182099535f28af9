/*
 * Pulls the parts of a URL string that a crawler needs: the host, a domain cut down by a suffix
 * regex, the directory part of the address, and the chain of host suffixes from the last label
 * outward. Each method parses its input on its own. A malformed URL prints a stack trace and
 * returns an empty string or empty list instead of throwing. getSites builds on getSiteList and
 * joins its entries with a separator.
 */
package com.zalnenor.webspider.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DomainUtils {
    // 定义正则表达式
    private static final Pattern DOMAIN_PATT = Pattern.compile("[^\\.]+(\\.com\\.cn|\\.net\\.cn|\\.org\\.cn|\\.gov\\.cn|\\.com|\\.net|\\.cn|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name|\\.tv|\\.hk|\\.公司|\\.中国|\\.网络|\\.edu\\.cn|\\.sh\\.cn)$");

    /**
     * 获取域名(去除www.)
     *
     * @param urlAddr url地址
     * @return 返回域名
     */
    public static String getDomainSite(String urlAddr) {
        String host = "";
        try {
            URL url = new URL(urlAddr);
            host = url.getHost().toLowerCase();
            // 使用正则表达式过滤，多级域名
            Matcher matcher = DOMAIN_PATT.matcher(host);
            // find() returns the earliest match of one label followed by a listed suffix at the
            // end of the host, so "news.sina.com.cn" gives "sina.com.cn". With no listed suffix,
            // the whole lowercased host is returned.
            if (matcher.find()) {
                host = matcher.group();
                return host;
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        return host.trim();
    }

    /**
     * Prints the three single-string results for a sample address.
     */
    public static void main(String[] args) {
        String str = "http://www.gov.cn/abc";
        System.out.println(getDomainSite(str));
        System.out.println(getWebSite(str));
        System.out.println(getCatalogName(str));
    }

    /**
     * 取主机名--包含www.
     *
     * @param urlAddr url地址
     * @return 返回主机名
     */
    public static String getWebSite(String urlAddr) {
        String webSite = "";
        try {
            URL url = new URL(urlAddr);
            webSite = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return webSite.trim();
    }

    /**
     * 获取所在的文件夹目录
     *
     * @param urlAddr 地址
     * @return 返回文件夹目录
     */
    public static String getCatalogName(String urlAddr) {
        String catalogName = "";
        if (!StringUtils.isEmpty(urlAddr)) {
            if (urlAddr.trim().lastIndexOf("/") > 7) {
                String lastSegment = urlAddr.substring(urlAddr.lastIndexOf("/") + 1);
                if (lastSegment.contains(".") || lastSegment.contains("?")) {
                    catalogName = urlAddr.substring(0, urlAddr.lastIndexOf("/") + 1);
                } else {
                    catalogName = urlAddr;
                }
            } else {
                catalogName = urlAddr;
            }
        }
        return catalogName.trim();
    }

    /**
     * 子域名，顶级域名，二级域名，三级域名依次
     *
     * @param urlAddr 网页地址
     * @return 返回集合
     */
    public static List<String> getSiteList(String urlAddr) {
        List<String> siteList = new ArrayList<String>();
        if (!StringUtils.isEmpty(urlAddr)) {

            try {
                URL url = new URL(urlAddr);
                String host = url.getHost().toLowerCase();
                String IPRexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
                // A dotted-quad IPv4 host is added as one entry rather than split into suffixes.
                if (host.matches(IPRexp)) {
                    siteList.add(host);
                } else {
                    String[] siteArray = host.split("\\.");
                    String site = "";
                    for (int i = siteArray.length - 1; i >= 0; i--) {
                        if (!StringUtils.isEmpty(siteArray[i])) {
                            if (site.equals("")) {
                                site = siteArray[i];
                            } else {
                                site = siteArray[i] + "." + site;
                            }
                            siteList.add(site);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return siteList;
    }

    public static String getSites(String urlAddr) {
        String sites = "";
        if(!StringUtils.isEmpty(urlAddr)) {
            List<String> siteList = getSiteList(urlAddr);
            if(siteList != null && siteList.size() > 0) {
                // An empty list leaves the result as the empty string.
                sites = siteList.stream().collect(Collectors.joining("@@@@@", "", ""));
            }
        }
        return sites;
    }

}
