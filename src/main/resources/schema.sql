-- Tables of the web spider (MySQL/MariaDB). Applied at start, every statement may run again.
-- Column names equal the entity property names unless @TableField names them otherwise.

-- 网页抓取任务
CREATE TABLE IF NOT EXISTS DISSPIDER_SPIDER_TASK_INFO (
    id VARCHAR(64) NOT NULL,
    interfaceStatus INT,
    taskName VARCHAR(255),
    inTime DATETIME,
    lastmodify DATETIME,
    status INT,
    mainUrl TEXT,
    md5Url VARCHAR(64),
    crules INT,
    sleepTime INT,
    threadNum INT,
    render INT,
    siteCode VARCHAR(255),
    sheng VARCHAR(255),
    shi VARCHAR(255),
    xian VARCHAR(255),
    weighting INT,
    dupliction INT,
    crawlType INT,
    c1 VARCHAR(255),
    c2 VARCHAR(255),
    c3 VARCHAR(255),
    c4 VARCHAR(255),
    c5 VARCHAR(255),
    c6 VARCHAR(255),
    c7 INT,
    c8 INT,
    c9 INT,
    c10 INT,
    classificationName VARCHAR(255),
    indexdb VARCHAR(255),
    showContentStatus INT,
    autotypeStatus INT,
    type INT,
    initDepth INT,
    initStatus INT,
    updateDepth INT,
    updateTimeType INT,
    updateMinute INT,
    u0 INT, u1 INT, u2 INT, u3 INT, u4 INT, u5 INT, u6 INT, u7 INT, u8 INT, u9 INT, u10 INT, u11 INT,
    u12 INT, u13 INT, u14 INT, u15 INT, u16 INT, u17 INT, u18 INT, u19 INT, u20 INT, u21 INT, u22 INT, u23 INT,
    spiderTaskType_id VARCHAR(64),
    indexDbConfInfo_id VARCHAR(64),
    autoUpdate INT,
    autoUpdateLevel INT,
    updateDreDateType INT,
    classId VARCHAR(64),
    pluginsPath VARCHAR(255),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 任务页面配置
CREATE TABLE IF NOT EXISTS DISSPIDER_SPIDER_TASK_COMMON_CONFIG (
    id VARCHAR(64) NOT NULL,
    proxy INT,
    proxyPort VARCHAR(32),
    proxyUrl VARCHAR(255),
    urlIncluding TEXT,
    urlIncCase INT,
    urlIncRegexp INT,
    urlIncAnd INT,
    urlExcluding TEXT,
    urlExcCase INT,
    urlExcRegexp INT,
    urlExcAnd INT,
    anchorTxtIncluding TEXT,
    anchorTxtIncCase INT,
    anchorTxtIncRegexp INT,
    anchorTxtIncAnd INT,
    anchorTxtExcluding TEXT,
    anchorTxtExcCase INT,
    anchorTxtExcRegexp INT,
    anchorTxtExcAnd INT,
    pageParam TEXT,
    method INT,
    spiderTaskInfo_id VARCHAR(64),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 任务状态
CREATE TABLE IF NOT EXISTS DISSPIDER_SPIDER_TASK_STATUS (
    id VARCHAR(64) NOT NULL,
    taskStatus INT DEFAULT 0,
    initStartTime DATETIME,
    initEndTime DATETIME,
    lastUpdateStartTime DATETIME,
    lastUpdateEndTime DATETIME,
    updateNum INT,
    spiderTaskInfo_id VARCHAR(64),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 待运行任务列表: the update runs are inserted without initStatus and must read as initStatus!=0
CREATE TABLE IF NOT EXISTS DISSPIDER_TASKLIST_TEMP (
    id VARCHAR(64) NOT NULL,
    taskId VARCHAR(64),
    taskName VARCHAR(255),
    status INT,
    initStatus INT DEFAULT 1,
    initTime DATETIME,
    doneTime DATETIME,
    hour INT,
    updateTimeType INT,
    updateMinute INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 请求头
CREATE TABLE IF NOT EXISTS DISSPIDER_SPIDER_HEADER_INFO (
    id VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    value TEXT,
    taskConfig_id VARCHAR(64),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 正则规则
CREATE TABLE IF NOT EXISTS DISSPIDER_REGEXP_CONF (
    id VARCHAR(64) NOT NULL,
    tempName VARCHAR(255),
    regex TEXT,
    pid TEXT,
    type INT,
    memo TEXT,
    taskConfig_id VARCHAR(64),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- xpath规则
CREATE TABLE IF NOT EXISTS DISSPIDER_XPATH_CONF (
    id VARCHAR(64) NOT NULL,
    tempName VARCHAR(255),
    xpath TEXT,
    type INT,
    taskConfig_id VARCHAR(64),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 导出规则
CREATE TABLE IF NOT EXISTS DISSPIDER_EXPORT_INFO (
    id VARCHAR(64) NOT NULL,
    indexName VARCHAR(255),
    type INT,
    doValue TEXT,
    taskConfig_id VARCHAR(64),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 任务分组
CREATE TABLE IF NOT EXISTS DISSPIDER_SPIDER_TASK_CLASS (
    id VARCHAR(64) NOT NULL,
    text VARCHAR(255),
    sort INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 正则模板
CREATE TABLE IF NOT EXISTS DISSPIDER_TEMPLATE_REGEXP (
    id VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    template LONGTEXT,
    lastmodify DATETIME,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 任务日志
CREATE TABLE IF NOT EXISTS DISSPIDER_SPIDER_TASK_LOG (
    id VARCHAR(64) NOT NULL,
    taskId VARCHAR(64),
    taskName VARCHAR(512),
    type INT,
    startTime DATETIME,
    endTime DATETIME,
    mainHtmlCode INT,
    urlCountNum INT,
    urlNum INT,
    errUrlNum INT,
    noContentHtmlNum INT,
    warnUrlHtmlNum INT,
    memo TEXT,
    inTime DATETIME,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 元搜索配置
CREATE TABLE IF NOT EXISTS DISSPIDER_SPIDER_SOURCE_CONFIG (
    id VARCHAR(64) NOT NULL,
    name VARCHAR(255),
    keyType VARCHAR(255),
    url TEXT,
    template LONGTEXT,
    type INT,
    dbName VARCHAR(512),
    pageParam TEXT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 元搜索任务
CREATE TABLE IF NOT EXISTS DISSPIDER_SPIDER_SOURCE_INFO (
    id VARCHAR(64) NOT NULL,
    keyword VARCHAR(255),
    type VARCHAR(255),
    spiderRole INT,
    taskStatus INT,
    inTime DATETIME,
    lastmodify DATETIME,
    classification INT,
    c1 VARCHAR(255),
    c2 VARCHAR(255),
    c3 VARCHAR(255),
    c4 VARCHAR(255),
    c5 VARCHAR(255),
    c6 VARCHAR(255),
    c7 INT,
    c8 INT,
    c9 INT,
    pageNumber VARCHAR(64),
    sleepTime INT,
    threadNum INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
