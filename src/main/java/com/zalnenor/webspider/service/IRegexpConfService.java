package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.RegexpConf;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface IRegexpConfService extends IService<RegexpConf> {

}
