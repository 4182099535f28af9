package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.SpiderSourceInfo;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ISpiderSourceInfoService extends IService<SpiderSourceInfo> {

}
