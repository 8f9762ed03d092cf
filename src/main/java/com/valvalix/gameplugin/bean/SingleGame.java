/*
 * Unit subclass holding one game of a list as strings, from id, name and icon to package name,
 * version values and whiteSign, plus the list of Actions on it. Every field has a setter; type,
 * rank, gTag, versionCode and versionView have no getter. getDownloadUrl picks one url out of the
 * actions.
 */
package com.valvalix.gameplugin.bean;

import com.valvalix.loginplugin.bean.Action;
import com.valvalix.loginplugin.bean.Unit;
import java.util.List;

/**
 * 列表中的单个游戏
 */
public class SingleGame extends Unit {

    private String id;
    private String name;
    private String icon;
    private String type;
    /**
     * size, download and rank are kept as strings, so any number formatting or arithmetic is up to
     * the caller.
     */
    private String size;
    private String download;
    private String rank;
    private String gTag;
    private String intro;
    private String pkgName;
    /**
     * A string, so comparing it with an installed version code needs parsing first.
     */
    private String versionCode;
    private String versionView;
    private String whiteSign;
    private List<Action> actions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setgTag(String gTag) {
        this.gTag = gTag;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionView(String versionView) {
        this.versionView = versionView;
    }

    public String getWhiteSign() {
        return whiteSign;
    }

    public void setWhiteSign(String whiteSign) {
        this.whiteSign = whiteSign;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    /**
     * The url of the first action that is not a game-detail link, i.e. the download action
     * (FragmentFactory.Consts.ACTION_TYPE_GAME_DETAIL is "gameDetail").
     */
    public String getDownloadUrl() {
        // A null action list gives null.
        if (actions != null) {
            for (Action action : actions) {
                // Null entries are skipped; the type match is exact and case-sensitive, and an
                // action with a null type counts as not a detail link, so its url is returned.
                if (action != null && !"gameDetail".equals(action.getType())) {
                    // Example: [gameDetail, download with url u] returns u, while [gameDetail]
                    // alone returns null; the url returned may itself be null.
                    return action.getUrl();
                }
            }
        }
        return null;
    }
}
