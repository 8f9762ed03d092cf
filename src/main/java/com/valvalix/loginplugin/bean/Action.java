/*
 * Serializable holder of one operation's type, url and confirm strings. Type and url have getters,
 * while confirm can only be set, never read back through this class.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 一个操作: 类型与请求地址, 来自 <a type url confirm> 标签
 */
public class Action implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String url;
    private String confirm;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }
}
