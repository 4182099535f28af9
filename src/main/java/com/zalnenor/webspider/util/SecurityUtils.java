package com.zalnenor.webspider.util;

import java.io.IOException;

/**
 * 规则文件解密入口。
 * The rule files config/autoformat.json, datetime.json, keyword.json and domain.json are encrypted
 * and are not part of this build; this method does not decrypt them. It always throws, and
 * ToolsConfig, which catches the IOException, keeps its rule collections empty.
 */
public class SecurityUtils {

    /**
     * @param key        密钥
     * @param cipherText 密文
     * @return never returns
     * @throws IOException always: the encrypted rule files cannot be read in this build
     */
    public static String aesDecode(String key, String cipherText) throws IOException {
        // Both arguments are ignored. No input leads to a return value, so every caller must
        // handle the IOException.
        throw new IOException("加密规则文件在此版本中无法读取 (the encrypted rule files cannot be read in this build)");
    }
}
