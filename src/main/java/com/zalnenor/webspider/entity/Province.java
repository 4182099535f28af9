package com.zalnenor.webspider.entity;

/**
 * Node of the province/city/county tree in config/province.json. pId is the parent's id; the
 * top level has pId "root".
 */
public class Province {

    private String id;

    //父级id
    private String pId;

    //名称
    private String name;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Named getpId so JavaBeans introspection yields the property pId, matching the JSON key. A
     * getPId getter would yield PId.
     */
    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
