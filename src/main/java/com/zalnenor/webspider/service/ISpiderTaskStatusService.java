package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.SpiderTaskStatus;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ISpiderTaskStatusService extends IService<SpiderTaskStatus> {

}
