/*
 * Serializable game entry holding its id, logo, name, app icon and name, whiteSign string and the
 * Action taken on it. id, appIcon and appName have setters only; logo, name, whiteSign and action
 * can also be read.
 */
package com.valvalix.gameplugin.bean;

import com.valvalix.loginplugin.bean.Action;
import java.io.Serializable;

/**
 * 游戏(安全认证或相关推荐中的一项)
 */
public class Game implements Serializable {

    /**
     * Fixed so serialization checks this value rather than one derived from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String logo;
    private String name;
    private String appIcon;
    private String appName;
    private String whiteSign;
    private Action action;

    public void setId(String id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getWhiteSign() {
        return whiteSign;
    }

    public void setWhiteSign(String whiteSign) {
        this.whiteSign = whiteSign;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
