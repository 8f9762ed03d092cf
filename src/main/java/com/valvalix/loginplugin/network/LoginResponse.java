/*
 * Holds the pieces of a platform login result (user, function settings, menus, content nodes,
 * share data, pop-up and Qqwx entries) as plain fields set and read through accessors. The class
 * does no parsing or checks, and every getter returns the stored reference, so changes to a
 * returned list change this object.
 */
package com.valvalix.loginplugin.network;

import android.view.Menu;

import com.valvalix.loginplugin.bean.EntranceOfMm;
import com.valvalix.loginplugin.bean.FreshIcon;
import com.valvalix.loginplugin.bean.Functions;
import com.valvalix.loginplugin.bean.LoginUser;
import com.valvalix.loginplugin.bean.Node;
import com.valvalix.loginplugin.bean.PushPopWindow;
import com.valvalix.loginplugin.bean.Qqwx;
import com.valvalix.loginplugin.bean.Share;
import com.valvalix.loginplugin.bean.ShareAppMessage;

import java.util.ArrayList;
import java.util.List;

/**
 *  负责平台登陆后，根据结果的Bean的封装
 */
public class LoginResponse {

    private Functions functions;
    private ArrayList<Menu> menus;
    /**
     * Kept apart from menus, so a caller can fill the main list and the extra list separately.
     */
    private ArrayList<Menu> menusMore;
    private ArrayList<Node> nodes;
    private ArrayList<Node> bottomNodes;        //底部信息
    private LoginUser user;
    private FreshIcon freshIcon;
    private EntranceOfMm entranceOfMm;
    private Share share;
    /**
     * The field name differs from its accessors, getShareAppMessage and setShareAppMessage.
     */
    private ShareAppMessage shareMessage;
    private PushPopWindow pushPopWindow;
    /**
     * Declared as List, unlike the ArrayList fields, so any List implementation can be stored.
     */
    private List<Qqwx> qqwx;

    public Functions getFunctions() {
        return functions;
    }

    public void setFunctions(Functions functions) {
        this.functions = functions;
    }

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }

    public ArrayList<Menu> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<Menu> menus) {
        this.menus = menus;
    }

    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<Node> nodes) {
        this.nodes = nodes;
    }

    public FreshIcon getFreshIcon() {
        return freshIcon;
    }

    public void setFreshIcon(FreshIcon freshIcon) {
        this.freshIcon = freshIcon;
    }

    public ArrayList<Menu> getMenusMore() {
        return menusMore;
    }

    public void setMenusMore(ArrayList<Menu> menusMore) {
        this.menusMore = menusMore;
    }

    public EntranceOfMm getEntranceOfMm() {
        return entranceOfMm;
    }

    public void setEntranceOfMm(EntranceOfMm entranceOfMm) {
        this.entranceOfMm = entranceOfMm;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public ShareAppMessage getShareAppMessage() {
        return shareMessage;}

    public void setShareAppMessage(ShareAppMessage shareMessage){
        this.shareMessage = shareMessage;
    }
    public PushPopWindow getPushPopWindow() {
        return pushPopWindow;
    }

    public void setPushPopWindow(PushPopWindow pushPopWindow) {
        this.pushPopWindow = pushPopWindow;
    }

    /**
     * Returns the stored list itself, which may be null if the setter was never called.
     */
    public List<Qqwx> getQqwx() {
        return qqwx;
    }

    public void setQqwx(List<Qqwx> qqwx) {
        this.qqwx = qqwx;
    }

    public ArrayList<Node> getBottomNodes() {
        return bottomNodes;
    }

    public void setBottomNodes(ArrayList<Node> bottomNodes) {
        this.bottomNodes = bottomNodes;
    }
}
