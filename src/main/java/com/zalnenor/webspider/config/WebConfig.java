/*
 * Registers two Spring beans at context startup, a province list and a dictionary list, each
 * parsed from a plain JSON array file under config/ with no decryption. They are injected by type
 * into CommonController, which only reads them.
 */
package com.zalnenor.webspider.config;

import com.alibaba.fastjson.JSON;
import com.zalnenor.webspider.entity.DictInfo;
import com.zalnenor.webspider.entity.Province;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebConfig{

    private static Logger logger = LoggerFactory.getLogger(WebConfig.class);

    @Bean
    public static List<Province> buildProvince() throws IOException {
        List<Province> provinces = new ArrayList<>();
        String province = FileUtils.readFileToString(new File("config/province.json"), "utf-8");
        if (StringUtils.isNotEmpty(province)) {
            provinces = JSON.parseArray(province,Province.class);
        }
        return provinces;
    }

    @Bean
    public static List<DictInfo> buildDictInfo() throws IOException {
        List<DictInfo> dictInfos = new ArrayList<>();
        String dict = FileUtils.readFileToString(new File("config/dict.json"), "utf-8");
        if (StringUtils.isNotEmpty(dict)) {
            dictInfos = JSON.parseArray(dict,DictInfo.class);
        }
        return dictInfos;
    }
}
