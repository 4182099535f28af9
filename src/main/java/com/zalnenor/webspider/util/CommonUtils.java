/*
 * Static helpers for blank checks, MD5 hex digests and arithmetic evaluation, each handing its
 * work to one library call with no shared state.
 */
package com.zalnenor.webspider.util;

import net.objecthunter.exp4j.ExpressionBuilder;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * 字符串是否为空(null、空串或只有空白字符)
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * 32位小写十六进制MD5
     */
    public static String md5Hex32(String s) {
        // Commons Codec hashes the UTF-8 bytes of the string.
        return DigestUtils.md5Hex(s);
    }

    /**
     * 计算算术表达式，如 "(3-1)*20" 得 40；表达式不合法时抛出 IllegalArgumentException
     */
    public static double mathCompute(String expr) {
        return new ExpressionBuilder(expr).build().evaluate();
    }
}
