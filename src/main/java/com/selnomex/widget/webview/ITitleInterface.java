/*
 * Lets page JavaScript control the native title bar by posting WebTitleEvents on the default
 * EventBus. Each method sets the event's flag to one of the command constants and fills in only
 * the fields that command uses. Nothing is changed here directly; a subscriber reads flag to
 * decide how to use visible or menuAction.
 */
package com.selnomex.widget.webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.selnomex.bean.event.base.BaseEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 标题接口
 */
public class ITitleInterface{
	
	/**
	 * Values for WebTitleEvent.flag; subscribers compare against them.
	 */
	public static final int SET_WEB_TITLE_VISIBLE = 0x040001; 
	public static final int ADD_RIGHT_EVENT = 0x040002; 
	public static final int RM_RIGHT_EVENT = 0x040003; 
	public static final int ADD_SHARE_MENU = 0x040004; 
	public static final int RM_SHARE_MENU = 0x040005; 
	public static final int RESET_RIGHT_MENU = 0x004006;
	public static final int ADD_REFRESH_EVENT = 0x040007; 
	public static final int RM_REFRESH_EVENT = 0x040008;

	private Context context;

	public ITitleInterface(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * 设置标题是否可见
	 * @param isVisible true 可见,false 不可见
	 */
	@JavascriptInterface
	public void setTitleVisible(boolean isVisible){
		WebTitleEvent we = new WebTitleEvent(SET_WEB_TITLE_VISIBLE);
		// The boolean maps to View.VISIBLE or View.GONE, so a hidden title takes no layout space.
		we.visible = isVisible ? View.VISIBLE : View.GONE;
		EventBus.getDefault().post(we);
	}
	
	/**
	 * 标题右键文字
	 * @param title 标题
	 * @param command 实现的js 信令
	 */
	@JavascriptInterface
	public void addRightMenu(String title, String command){
		// Dropped unless both strings are non-empty, so subscribers never get an empty label or
		// command.
		if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(command)){
			WebTitleEvent we = new WebTitleEvent(ADD_RIGHT_EVENT);
			we.menuAction = new WebTitleEvent.MenuAction();
			we.menuAction.command = command;
			we.menuAction.title = title;
			EventBus.getDefault().post(we);
		}
	}
	
	/**
	 * 移除标题右侧菜单
	 */
	@JavascriptInterface
	public void removeRightMenu(){
		EventBus.getDefault().post(new WebTitleEvent(RM_RIGHT_EVENT));
	}
	
	
	@JavascriptInterface
	public void addShareMenu(String title,int shareType){
		if(!TextUtils.isEmpty(title)){
			WebTitleEvent we = new WebTitleEvent(ADD_SHARE_MENU);
			we.menuAction = new WebTitleEvent.MenuAction();
			// The share label is stored in menuAction.command, not menuAction.title, which stays
			// empty; ADD_SHARE_MENU subscribers read it from command.
			we.menuAction.command = title;
			we.menuAction.shareType = shareType;
			EventBus.getDefault().post(we);
		}

	}
	
	@JavascriptInterface
	public void removeShareMenu(){
		EventBus.getDefault().post(new WebTitleEvent(RM_SHARE_MENU));
	}

	@JavascriptInterface
	public void resetRightMenu(){
		EventBus.getDefault().post(new WebTitleEvent(RESET_RIGHT_MENU));		
	}

	@JavascriptInterface
	public void addRefreshMenu(){
		EventBus.getDefault().post(new WebTitleEvent(ADD_REFRESH_EVENT));
	}
	
	@JavascriptInterface
	public void removeRefreshMenu(){
		EventBus.getDefault().post(new WebTitleEvent(RM_REFRESH_EVENT));
	}
	
	public static class WebTitleEvent extends BaseEvent{
		/**
		 * Defaults are visible, no menu action and flag SET_WEB_TITLE_VISIBLE; ITitleInterface
		 * overwrites only the fields the chosen flag uses.
		 */
		public int visible = View.VISIBLE;
		/**
		 * Null for every flag except ADD_RIGHT_EVENT and ADD_SHARE_MENU.
		 */
		public MenuAction menuAction = null;
		public int flag = SET_WEB_TITLE_VISIBLE;
		
		public static class MenuAction{
			public String title = "";
			public String command = "";
			/**
			 * Left at 3 for right-menu actions; addShareMenu overwrites it with the page's value.
			 */
			public int shareType = 3;
		}

		public WebTitleEvent(int type){
			flag = type;
		}
		
	}

}
