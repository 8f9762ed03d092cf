/*
 * Serializable id and name of one permission, the entry type held in Permission's list; both
 * fields are setter-only.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 一项权限
 */
public class PermissionContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
