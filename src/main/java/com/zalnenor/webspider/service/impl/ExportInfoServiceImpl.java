package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.ExportInfo;
import com.zalnenor.webspider.mapper.ExportInfoMapper;
import com.zalnenor.webspider.service.IExportInfoService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class ExportInfoServiceImpl extends ServiceImpl<ExportInfoMapper, ExportInfo> implements IExportInfoService {

}
