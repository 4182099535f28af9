/*
 * Serves JSON lookups over the province and dictionary lists built at startup, filtering them in
 * memory on each request with no database access. Neither list is changed here.
 */
package com.zalnenor.webspider.controller;

import com.zalnenor.webspider.entity.DictInfo;
import com.zalnenor.webspider.entity.Province;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/common")
public class CommonController {

    @Autowired
    private List<Province> provinces;

    @Autowired
    private List<DictInfo> dictInfos;


    /**
     * Returns the children of a province: "root" is used directly as the parent id, and any other
     * name is first mapped to the id of the first province with that exact name. A name that
     * matches nothing becomes "", so only provinces whose pId is "" are returned. An empty or
     * missing name returns an empty list.
     */
    @RequestMapping(value = "/getProvince")
    @ResponseBody
    public List<Province> getProvinceByPid(String name) {
        List<Province> provinceList = new ArrayList<>();
        if (StringUtils.isNotEmpty(name)) {
            if(!"root".equals(name)){
                //根据父级名称查询父级id
                String nameVal = name;
                name = provinces.stream().filter(province -> nameVal.equals(province.getName())).findFirst().map(Province::getId).orElse("");
            }
            String pidVal = name;
            provinceList = provinces.stream().filter(province -> pidVal.equals(province.getpId())).collect(Collectors.toList());
        }
        return provinceList;
    }

    @RequestMapping(value = "/getDictInfo")
    @ResponseBody
    public List<DictInfo> getDictInfo(HttpServletRequest request) {
        List<DictInfo> dictInfoList = new ArrayList<>();
        String type = request.getParameter("type");
        if (StringUtils.isNotEmpty(type)) {
            // The type match is exact and case-sensitive; a missing or empty type returns an empty
            // list rather than every entry.
            dictInfoList = dictInfos.stream().filter(dictInfo -> type.equals(dictInfo.getType())).collect(Collectors.toList());
        }
        return dictInfoList;
    }
}
