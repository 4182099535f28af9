/*
 * Serializable value object for one image. MetaInfo and ToolsInfo keep lists of it, so it has to
 * be Serializable for those objects to serialize. All fields start empty: strings null and
 * imageLength 0.
 */
package com.zalnenor.webspider.entity;

import java.io.Serializable;

/**
 * One image found on a page. Every attribute is exported joined with @@@@@ across the images.
 */
public class ImgInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    //图片url
    private String url;

    //图片类型
    private String type;

    //图片尺寸
    private String imageSize;

    //图片大小
    private long imageLength;

    //缩略图
    private String thumbnail;

    //新闻缩略图
    private String newsThumbnail;


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * imageSize is free text, while imageLength is a number; neither is checked or derived from
     * the other here.
     */
    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * A primitive long, so an image whose length was never set reports 0 rather than null.
     */
    public long getImageLength() {
        return imageLength;
    }

    public void setImageLength(long imageLength) {
        this.imageLength = imageLength;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getNewsThumbnail() {
        return newsThumbnail;
    }

    public void setNewsThumbnail(String newsThumbnail) {
        this.newsThumbnail = newsThumbnail;
    }
}
