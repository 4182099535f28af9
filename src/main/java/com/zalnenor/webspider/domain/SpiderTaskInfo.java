/*
 * Maps one row of the crawler task table to a MyBatis-Plus active-record entity that carries
 * everything one crawl task needs: its target URL, timing, thread count, region fields, indexing
 * targets and many numbered spare flags. Defaults come from three places. Field initializers apply
 * when the object is built. Columns marked with FieldFill are offered to MyBatis-Plus auto-fill on
 * insert, or on insert and update. Most getters also substitute a fallback when the field is null,
 * so callers rarely unbox null. Because Model uses pkVal(), the inherited insert, update, select
 * and delete calls act on the row whose id matches this object's id.
 */
package com.zalnenor.webspider.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.FieldFill;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;
import java.util.Date;

/**
 * Binds the entity to the table named here; columns without an explicit TableField value use
 * MyBatis-Plus's default name mapping.
 */
@TableName("disspider_spider_task_info")
public class SpiderTaskInfo extends Model<SpiderTaskInfo> {
    /**
     * Model is Serializable, so a fixed serialVersionUID keeps serialized instances compatible
     * while the field set stays unchanged.
     */
    private static final long serialVersionUID = 1L;


    /**
     * IdType.UUID has MyBatis-Plus generate a UUID string key on insert when id is still null;
     * before the first insert, id may be null.
     */
    @TableId(value = "id",type = IdType.UUID)
    private String id;
    /**
     * Starts at 0 and has no fill annotation, so the initializer is the only default until a
     * setter or a database load replaces it.
     */
    private Integer interfaceStatus=0;//是否打开接口状态
    /**
     * FieldFill.INSERT only marks the column for insert-time auto-fill; the empty-string
     * initializer still applies to any object built with new.
     */
    @TableField(fill = FieldFill.INSERT)
    private String taskName="";
    /**
     * fastjson writes and reads this date with the pattern shown; input in another layout will not
     * match that format.
     */
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private Date inTime;
    /**
     * Carries the same JSON date pattern as inTime. Its getter likewise substitutes the current
     * time while the field is null.
     */
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private Date lastmodify;
    /**
     * Has no initializer, so a new object holds null here until set; getStatus reports 0 in that
     * case.
     */
    private Integer status;
    @TableField(fill = FieldFill.INSERT)
    private String mainUrl="";
    @TableField(fill = FieldFill.INSERT)
    private String md5Url="";
    private Integer crules;//抽取规则
    /**
     * Sleep delay in milliseconds, so the default 2000 is two seconds. Its getter has no null
     * fallback, so a null set here reaches callers as null.
     */
    @TableField(fill = FieldFill.INSERT)
    private Integer sleepTime=2000;//延时等待时间毫秒
    /**
     * Its getter also returns the raw value, so the default of 2 holds only while nobody sets
     * null.
     */
    @TableField(fill = FieldFill.INSERT)
    private Integer threadNum=2;//抓取线程
    /**
     * Null until set; getRender turns that into 0.
     */
    private Integer render;//是否js渲染
    @TableField(fill = FieldFill.INSERT)
    private String siteCode="";//百度编码
    @TableField(fill = FieldFill.INSERT)
    private String sheng="";//省
    @TableField(fill = FieldFill.INSERT)
    private String shi="";//市
    @TableField(fill = FieldFill.INSERT)
    private String xian="";//县
    /**
     * Filled on insert and starts at 0; getWeighting also maps null to 0.
     */
    @TableField(fill = FieldFill.INSERT)
    private Integer weighting=0;//权重
    /**
     * Has no initializer, and its getter maps null to 1. By the 0/1 scheme in the field comment, a
     * task that never set this field reports de-duplication as on.
     */
    private Integer dupliction;//文章去重 0否，1是
    /**
     * Null until set; getCrawlType reports 0, the first of the two values the comment lists.
     */
    private Integer crawlType;//抓取类型，0为第一版，1为第二版
    /**
     * c1 to c6 are free-form string columns, each starting as an empty string and marked for
     * insert fill; their getters map null to an empty string.
     */
    @TableField(fill = FieldFill.INSERT)
    private String c1="";
    @TableField(fill = FieldFill.INSERT)
    private String c2="";
    @TableField(fill = FieldFill.INSERT)
    private String c3="";
    @TableField(fill = FieldFill.INSERT)
    private String c4="";
    @TableField(fill = FieldFill.INSERT)
    private String c5="";//新闻类型
    @TableField(fill = FieldFill.INSERT)
    private String c6="";
    /**
     * c7 to c9 are integer columns that start at 0 and are filled on insert. Their getters map
     * null to 0.
     */
    @TableField(fill = FieldFill.INSERT)
    private Integer c7=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer c8=0;//是否需要验证码
    @TableField(fill = FieldFill.INSERT)
    private Integer c9=0;//是否编辑的任务  0 默认为系统任务    1 为编辑的任务
    /**
     * This column is the only one marked INSERT_UPDATE, so it is offered for auto-fill on updates
     * as well as inserts. Its getter maps null to 0, the first state in the field comment.
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private Integer c10=0;//线程监控中    0  初始  ，1  成功   ,2 出错  ，如果没有等待时间，就会立马跳转到等待
    @TableField(fill = FieldFill.INSERT)
    private String classificationName="";//分类名称
    /**
     * Unlike most string fields, getIndexdb has no fallback, so null set here is returned as null.
     */
    @TableField(fill = FieldFill.INSERT)
    private String indexdb="";//存储索引数据库
    /**
     * Null until set. getShowContentStatus maps null to 1, which under the 0-yes/1-no scheme in
     * the field comment means preview is off.
     */
    private Integer showContentStatus;//预览状态   0是1否
    private Integer autotypeStatus;//自动分词状态
    private Integer type;//常规 0,新闻1
    /**
     * initDepth and updateDepth have no initializer; both getters substitute 1 when the field is
     * null.
     */
    private Integer initDepth;//初始化抓取深度 1
    /**
     * Null until set; getInitStatus reports 0, the not-initialized state, in that case.
     */
    private Integer initStatus;//初始化状态  0未初始化 1已初始化
    private Integer updateDepth;//更新抓取深度 1
    /**
     * Selects the unit for updateMinute: with the defaults 0 and 5, the getters return 0 and 5.
     */
    @TableField(fill = FieldFill.INSERT)
    private Integer updateTimeType=0;//更新的时间类型：0 小时， 1分钟，默认为0
    @TableField(fill = FieldFill.INSERT)
    private Integer updateMinute=5;//更新的时间间隔分钟 为5分钟更新一次，默认是5分钟
    /**
     * u0 to u23 are integer slots that all start at 0 and are filled on insert. Each getter maps
     * null to 0.
     */
    @TableField(fill = FieldFill.INSERT)
    private Integer u0=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u1=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u2=0;//网页头部标签
    @TableField(fill = FieldFill.INSERT)
    private Integer u3=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u4=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u5=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u6=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u7=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u8=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u9=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u10=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u11=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u12=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u13=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u14=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u15=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u16=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u17=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u18=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u19=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u20=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u21=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u22=0;
    @TableField(fill = FieldFill.INSERT)
    private Integer u23=0;
    /**
     * Maps to a column whose name differs from the field name, so the explicit value is needed.
     * This field has no fill mode, but it does start as an empty string.
     */
    @TableField(value = "spiderTaskType_id")
    private String spiderTaskTypeId="";//爬虫任务分类id
    /**
     * Also needs an explicit column name. getIndexDbConfInfoId maps null to an empty string.
     */
    @TableField(value = "indexDbConfInfo_id")
    private String indexDbConfInfoId="";//索引分类id
    /**
     * autoUpdate, autoUpdateLevel and updateDreDateType start at 1, 9 and 0 and are filled on
     * insert. Their getters return the raw field, so null can reach callers.
     */
    @TableField(fill = FieldFill.INSERT)
    private Integer autoUpdate=1;
    @TableField(fill = FieldFill.INSERT)
    private Integer autoUpdateLevel=9;
    @TableField(fill = FieldFill.INSERT)
    private Integer updateDreDateType=0;
    /**
     * classId and pluginsPath start as empty strings, but their getters have no null fallback.
     */
    @TableField(fill = FieldFill.INSERT)
    private String classId="";
    @TableField(fill = FieldFill.INSERT)
    private String pluginsPath="";


    /**
     * Returns null for an object not yet inserted or loaded, because the UUID is assigned only on
     * insert.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The fallback only changes the returned value; the field stays null, so toString and the ORM
     * still see null.
     */
    public Integer getInterfaceStatus() {
        if (this.interfaceStatus==null){
            return 0;
        }
        return interfaceStatus;
    }

    public void setInterfaceStatus(Integer interfaceStatus) {
        this.interfaceStatus = interfaceStatus;
    }

    public String getTaskName() {
        if (this.taskName==null){
            return "";
        }
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Substitutes a new Date on each call while the field is null, so two calls can return
     * different instants and nothing is stored.
     */
    public Date getInTime() {
        if (this.inTime==null){
            return new Date();
        }
        return inTime;
    }

    public void setInTime(Date inTime) {
        this.inTime = inTime;
    }

    /**
     * Like getInTime, this returns a fresh current time on each call while the field is null and
     * never stores it.
     */
    public Date getLastmodify() {
        if (this.lastmodify==null){
            return new Date();
        }
        return lastmodify;
    }

    public void setLastmodify(Date lastmodify) {
        this.lastmodify = lastmodify;
    }

    public Integer getStatus() {
        if (status==null){
            return 0;
        }
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMainUrl() {
        if (this.mainUrl==null){
            return "";
        }
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getMd5Url() {
        if (this.md5Url==null){
            return "";
        }
        return md5Url;
    }

    public void setMd5Url(String md5Url) {
        this.md5Url = md5Url;
    }

    public Integer getCrules() {
        if (crules==null){
            return 0;
        }
        return crules;
    }

    public void setCrules(Integer crules) {
        this.crules = crules;
    }

    /**
     * Returns the field unchanged. A null set through setSleepTime therefore makes unboxing to int
     * throw NullPointerException.
     */
    public Integer getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(Integer sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * Has no fallback either, so null here passes straight through to the caller.
     */
    public Integer getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(Integer threadNum) {
        this.threadNum = threadNum;
    }

    public Integer getRender() {
        if (render==null){
            return 0;
        }
        return render;
    }

    public void setRender(Integer render) {
        this.render = render;
    }

    public String getSiteCode() {
        if (this.siteCode==null){
            return "";
        }
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSheng() {
        if (this.sheng==null){
            return "";
        }
        return sheng;
    }

    public void setSheng(String sheng) {
        this.sheng = sheng;
    }

    public String getShi() {
        if (this.shi==null){
            return "";
        }
        return shi;
    }

    public void setShi(String shi) {
        this.shi = shi;
    }

    public String getXian() {
        if (this.xian==null){
            return "";
        }
        return xian;
    }

    public void setXian(String xian) {
        this.xian = xian;
    }

    public Integer getWeighting() {
        if (weighting==null){
            return 0;
        }
        return weighting;
    }

    public void setWeighting(Integer weighting) {
        this.weighting = weighting;
    }

    /**
     * The fallback is 1, not 0, so an unset value and an explicit 1 look the same to callers.
     */
    public Integer getDupliction() {
        if (dupliction==null){
            return 1;
        }
        return dupliction;
    }

    public void setDupliction(Integer dupliction) {
        this.dupliction = dupliction;
    }

    public Integer getCrawlType() {
        if (crawlType==null){
            return 0;
        }
        return crawlType;
    }

    public void setCrawlType(Integer crawlType) {
        this.crawlType = crawlType;
    }

    public String getC1() {
        if (c1==null){
            return "";
        }
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC2() {
        if (c2==null){
            return "";
        }
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getC3() {
        if (c3==null){
            return "";
        }
        return c3;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public String getC4() {
        if (c4==null){
            return "";
        }
        return c4;
    }

    public void setC4(String c4) {
        this.c4 = c4;
    }

    public String getC5() {
        if (c5==null){
            return "";
        }
        return c5;
    }

    public void setC5(String c5) {
        this.c5 = c5;
    }

    public String getC6() {
        if (c6==null){
            return "";
        }
        return c6;
    }

    public void setC6(String c6) {
        this.c6 = c6;
    }

    public Integer getC7() {
        if (this.c7==null){
            return 0;
        }
        return c7;
    }

    public void setC7(Integer c7) {
        this.c7 = c7;
    }

    public Integer getC8() {
        if (c8==null){
            return 0;
        }
        return c8;
    }

    public void setC8(Integer c8) {
        this.c8 = c8;
    }

    public Integer getC9() {
        if (c9==null){
            return 0;
        }
        return c9;
    }

    public void setC9(Integer c9) {
        this.c9 = c9;
    }

    public Integer getC10() {
        if (c10==null){
            return 0;
        }
        return c10;
    }

    public void setC10(Integer c10) {
        this.c10 = c10;
    }

    public String getClassificationName() {
        if (this.classificationName==null){
            return "";
        }
        return classificationName;
    }

    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }

    /**
     * Has no null check, unlike the neighbouring string getters.
     */
    public String getIndexdb() {
        return indexdb;
    }

    public void setIndexdb(String indexdb) {
        this.indexdb = indexdb;
    }

    /**
     * The fallback is 1, so an unset value reads the same as the 1 state in the field comment.
     */
    public Integer getShowContentStatus() {
        if (this.showContentStatus==null){
            return 1;
        }
        return showContentStatus;
    }

    public void setShowContentStatus(Integer showContentStatus) {
        this.showContentStatus = showContentStatus;
    }

    public Integer getAutotypeStatus() {
        if (this.autotypeStatus==null){
            return 0;
        }
        return autotypeStatus;
    }

    public void setAutotypeStatus(Integer autotypeStatus) {
        this.autotypeStatus = autotypeStatus;
    }

    public Integer getType() {
        if (this.type==null){
            return 0;
        }
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Substitutes a depth of 1 when null; getUpdateDepth follows the same rule.
     */
    public Integer getInitDepth() {
        if (this.initDepth==null){
            return 1;
        }
        return initDepth;
    }

    public void setInitDepth(Integer initDepth) {
        this.initDepth = initDepth;
    }

    public Integer getInitStatus() {
        if (this.initStatus==null){
            return 0;
        }
        return initStatus;
    }

    public void setInitStatus(Integer initStatus) {
        this.initStatus = initStatus;
    }

    public Integer getUpdateDepth() {
        if (this.updateDepth==null){
            return 1;
        }
        return updateDepth;
    }

    public void setUpdateDepth(Integer updateDepth) {
        this.updateDepth = updateDepth;
    }

    public Integer getU0() {
        if (this.u0==null){
            return 0;
        }
        return u0;
    }

    public void setU0(Integer u0) {
        this.u0 = u0;
    }

    public Integer getU1() {
        if (this.u1==null){
            return 0;
        }
        return u1;
    }

    public void setU1(Integer u1) {
        this.u1 = u1;
    }

    public Integer getU2() {
        if (this.u2==null){
            return 0;
        }
        return u2;
    }

    public void setU2(Integer u2) {
        this.u2 = u2;
    }

    public Integer getU3() {
        if (this.u3==null){
            return 0;
        }
        return u3;
    }

    public void setU3(Integer u3) {
        this.u3 = u3;
    }

    public Integer getU4() {
        if (this.u4==null){
            return 0;
        }
        return u4;
    }

    public void setU4(Integer u4) {
        this.u4 = u4;
    }

    public Integer getU5() {
        if (this.u5==null){
            return 0;
        }
        return u5;
    }

    public void setU5(Integer u5) {
        this.u5 = u5;
    }

    public Integer getU6() {
        if (this.u6==null){
            return 0;
        }
        return u6;
    }

    public void setU6(Integer u6) {
        this.u6 = u6;
    }

    public Integer getU7() {
        if (this.u7==null){
            return 0;
        }
        return u7;
    }

    public void setU7(Integer u7) {
        this.u7 = u7;
    }

    public Integer getU8() {
        if (this.u8==null){
            return 0;
        }
        return u8;
    }

    public void setU8(Integer u8) {
        this.u8 = u8;
    }

    public Integer getU9() {
        if (this.u9==null){
            return 0;
        }
        return u9;
    }

    public void setU9(Integer u9) {
        this.u9 = u9;
    }

    public Integer getU10() {
        if (this.u10==null){
            return 0;
        }
        return u10;
    }

    public void setU10(Integer u10) {
        this.u10 = u10;
    }

    public Integer getU11() {
        if (this.u11==null){
            return 0;
        }
        return u11;
    }

    public void setU11(Integer u11) {
        this.u11 = u11;
    }

    public Integer getU12() {
        if (this.u12==null){
            return 0;
        }
        return u12;
    }

    public void setU12(Integer u12) {
        this.u12 = u12;
    }

    public Integer getU13() {
        if (this.u13==null){
            return 0;
        }
        return u13;
    }

    public void setU13(Integer u13) {
        this.u13 = u13;
    }

    public Integer getU14() {
        if (this.u14==null){
            return 0;
        }
        return u14;
    }

    public void setU14(Integer u14) {
        this.u14 = u14;
    }

    public Integer getU15() {
        if (this.u15==null){
            return 0;
        }
        return u15;
    }

    public void setU15(Integer u15) {
        this.u15 = u15;
    }

    public Integer getU16() {
        if (this.u16==null){
            return 0;
        }
        return u16;
    }

    public void setU16(Integer u16) {
        this.u16 = u16;
    }

    public Integer getU17() {
        if (this.u17==null){
            return 0;
        }
        return u17;
    }

    public void setU17(Integer u17) {
        this.u17 = u17;
    }

    public Integer getU18() {
        if (this.u18==null){
            return 0;
        }
        return u18;
    }

    public void setU18(Integer u18) {
        this.u18 = u18;
    }

    public Integer getU19() {
        if (this.u19==null){
            return 0;
        }
        return u19;
    }

    public void setU19(Integer u19) {
        this.u19 = u19;
    }

    public Integer getU20() {
        if (this.u20==null){
            return 0;
        }
        return u20;
    }

    public void setU20(Integer u20) {
        this.u20 = u20;
    }

    public Integer getU21() {
        if (this.u21==null){
            return 0;
        }
        return u21;
    }

    public void setU21(Integer u21) {
        this.u21 = u21;
    }

    public Integer getU22() {
        if (this.u22==null){
            return 0;
        }
        return u22;
    }

    /**
     * Maps null to 0, the same value as the field initializer.
     */
    public Integer getUpdateTimeType() {
        if (updateTimeType==null){
            return 0;
        }
        return updateTimeType;
    }

    public void setUpdateTimeType(Integer updateTimeType) {
        this.updateTimeType = updateTimeType;
    }

    public void setU22(Integer u22) {
        this.u22 = u22;
    }

    public Integer getU23() {
        if (this.u23==null){
            return 0;
        }
        return u23;
    }

    public void setU23(Integer u23) {
        this.u23 = u23;
    }

    public String getSpiderTaskTypeId() {
        if (this.spiderTaskTypeId==null){
            return "";
        }
        return spiderTaskTypeId;
    }

    public void setSpiderTaskTypeId(String spiderTaskTypeId) {
        this.spiderTaskTypeId = spiderTaskTypeId;
    }

    public String getIndexDbConfInfoId() {
        if (this.indexDbConfInfoId==null){
            return "";
        }
        return indexDbConfInfoId;
    }

    public void setIndexDbConfInfoId(String indexDbConfInfoId) {
        this.indexDbConfInfoId = indexDbConfInfoId;
    }

    /**
     * Substitutes 5 when null, matching the initializer, so callers get 5 whether the field was
     * never touched or was set to null.
     */
    public Integer getUpdateMinute() {
        if (updateMinute==null){
            return 5;
        }
        return updateMinute;
    }

    public void setUpdateMinute(Integer updateMinute) {
        this.updateMinute = updateMinute;
    }

    /**
     * Returns the raw value, so a null set here is not replaced by the initial 1.
     */
    public Integer getAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(Integer autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * Also returns the raw value; the initial 9 holds only until a setter or a database load
     * replaces it.
     */
    public Integer getAutoUpdateLevel() {
        return autoUpdateLevel;
    }

    public void setAutoUpdateLevel(Integer autoUpdateLevel) {
        this.autoUpdateLevel = autoUpdateLevel;
    }

    public Integer getUpdateDreDateType() {
        return updateDreDateType;
    }

    public void setUpdateDreDateType(Integer updateDreDateType) {
        this.updateDreDateType = updateDreDateType;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Returns the raw path string, which can be null.
     */
    public String getPluginsPath() {
        return pluginsPath;
    }

    public void setPluginsPath(String pluginsPath) {
        this.pluginsPath = pluginsPath;
    }

    /**
     * MyBatis-Plus's Model uses this key for its by-id active-record operations; a null id leaves
     * those calls with no key to match.
     */
    @Override
    protected Serializable pkVal() {
        return this.id;
    }

    /**
     * Prints raw fields, not the getters' fallbacks, so a null field shows as null here even when
     * its getter would report 0 or an empty string. sleepTime and threadNum do not appear in the
     * output.
     */
    @Override
    public String toString() {
        return "SpiderTaskInfo{" +
            "id='" + id + '\'' +
            ", interfaceStatus=" + interfaceStatus +
            ", taskName='" + taskName + '\'' +
            ", inTime=" + inTime +
            ", lastmodify=" + lastmodify +
            ", status=" + status +
            ", mainUrl='" + mainUrl + '\'' +
            ", md5Url='" + md5Url + '\'' +
            ", crules=" + crules +
            ", render=" + render +
            ", siteCode='" + siteCode + '\'' +
            ", sheng='" + sheng + '\'' +
            ", shi='" + shi + '\'' +
            ", xian='" + xian + '\'' +
            ", weighting=" + weighting +
            ", dupliction=" + dupliction +
            ", crawlType=" + crawlType +
            ", c1='" + c1 + '\'' +
            ", c2='" + c2 + '\'' +
            ", c3='" + c3 + '\'' +
            ", c4='" + c4 + '\'' +
            ", c5='" + c5 + '\'' +
            ", c6='" + c6 + '\'' +
            ", c7=" + c7 +
            ", c8=" + c8 +
            ", c9=" + c9 +
            ", c10=" + c10 +
            ", classificationName='" + classificationName + '\'' +
            ", indexdb='" + indexdb + '\'' +
            ", showContentStatus=" + showContentStatus +
            ", autotypeStatus=" + autotypeStatus +
            ", type=" + type +
            ", initDepth=" + initDepth +
            ", initStatus=" + initStatus +
            ", updateDepth=" + updateDepth +
            ", updateTimeType=" + updateTimeType +
            ", updateMinute=" + updateMinute +
            ", u0=" + u0 +
            ", u1=" + u1 +
            ", u2=" + u2 +
            ", u3=" + u3 +
            ", u4=" + u4 +
            ", u5=" + u5 +
            ", u6=" + u6 +
            ", u7=" + u7 +
            ", u8=" + u8 +
            ", u9=" + u9 +
            ", u10=" + u10 +
            ", u11=" + u11 +
            ", u12=" + u12 +
            ", u13=" + u13 +
            ", u14=" + u14 +
            ", u15=" + u15 +
            ", u16=" + u16 +
            ", u17=" + u17 +
            ", u18=" + u18 +
            ", u19=" + u19 +
            ", u20=" + u20 +
            ", u21=" + u21 +
            ", u22=" + u22 +
            ", u23=" + u23 +
            ", spiderTaskTypeId='" + spiderTaskTypeId + '\'' +
            ", indexDbConfInfoId='" + indexDbConfInfoId + '\'' +
            ", autoUpdate=" + autoUpdate +
            ", autoUpdateLevel=" + autoUpdateLevel +
            ", updateDreDateType=" + updateDreDateType +
            ", classId='" + classId + '\'' +
            ", pluginsPath='" + pluginsPath + '\'' +
            '}';
    }
}
