package com.zalnenor.webspider.entity;

/**
 * Dictionary entry from config/dict.json. type groups the entries (e.g. classificationName),
 * name is the text shown and value the value stored.
 */
public class DictInfo {

    //字典类型
    private String type;

    //名称
    private String name;

    //值
    private String value;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * value is the stored form and name only the displayed text, so match on value within a type.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
