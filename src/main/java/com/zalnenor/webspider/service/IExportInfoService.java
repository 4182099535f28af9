package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.ExportInfo;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface IExportInfoService extends IService<ExportInfo> {

}
