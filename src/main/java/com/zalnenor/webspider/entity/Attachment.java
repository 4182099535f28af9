/*
 * Plain Serializable holder for the title, body, file type and modification time taken from one
 * document; it has no logic, and a new instance has null strings and lastmodify 0.
 */
package com.zalnenor.webspider.entity;

import java.io.Serializable;

/**
 * Text extracted from an office or PDF document.
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = 1L;

    //标题
    private String title;

    //正文
    private String content;

    //文件类型
    private String fileType;

    //修改时间 毫秒
    private long lastmodify;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * lastmodify is a primitive long of milliseconds, so an unset value reads as 0 rather than
     * null.
     */
    public long getLastmodify() {
        return lastmodify;
    }

    public void setLastmodify(long lastmodify) {
        this.lastmodify = lastmodify;
    }
}
