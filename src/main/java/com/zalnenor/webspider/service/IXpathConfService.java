package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.XpathConf;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface IXpathConfService extends IService<XpathConf> {

}
