/*
 * Normalizes extracted text with a fixed order of passes: line endings first, then control
 * characters, then runs of blanks, then runs of newlines.
 */
package com.zalnenor.webspider.util;

import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public class MyStringUtils {

    // 控制字符(保留换行和制表符)、零宽字符和BOM
    private static final Pattern CONTROL_PATT = Pattern.compile("[\\p{Cntrl}&&[^\\n\\t]]|[\\u200B-\\u200F\\uFEFF]");
    // 连续的空格、制表符、不间断空格和全角空格
    private static final Pattern BLANK_PATT = Pattern.compile("[ \\t\\u00A0\\u3000]+");
    // 连续空行
    private static final Pattern LINE_PATT = Pattern.compile("( ?\\n ?)+");

    /**
     * 清洗提取的文档文本：回车转为换行，去除控制字符，连续空白合并为一个空格，连续空行合并为一个换行
     *
     * @param s 文本
     * @return 清洗后的文本，null返回空串
     */
    public static String filtration(String s) {
        if (s == null) {
            return "";
        }
        // Carriage returns become newlines before the control pass, which would otherwise delete
        // \r and join the lines.
        String text = s.replace("\r\n", "\n").replace('\r', '\n');
        text = CONTROL_PATT.matcher(text).replaceAll("");
        text = BLANK_PATT.matcher(text).replaceAll(" ");
        // Runs after blanks are collapsed to single spaces, so e.g. "a \n\n b" becomes "a\nb".
        text = LINE_PATT.matcher(text).replaceAll("\n");
        return text.trim();
    }
}
