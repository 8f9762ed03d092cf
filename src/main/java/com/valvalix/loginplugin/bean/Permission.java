/*
 * Serializable permission group of a title, an icon string and a list of PermissionContent
 * entries, one per permission. Fields are filled through setters only.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 游戏所需权限
 */
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String icon;
    private ArrayList<PermissionContent> permissionContents;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Keeps the given list reference as it is.
     */
    public void setPermissionContents(ArrayList<PermissionContent> permissionContents) {
        this.permissionContents = permissionContents;
    }
}
