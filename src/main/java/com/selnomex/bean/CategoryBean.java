/*
 * Base for home-page category blocks whose JSON carries a ctype discriminator. getIntance picks
 * the concrete subclass from ctype, lets Gson fill the common fields, then hands the raw objects
 * array to the subclass, which parses it into its own element type. getGroupBean then turns a
 * parsed category into a ChoicenessGroupBean for display.
 */
package com.selnomex.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public abstract class CategoryBean {
	public static final String KEY_TYPE="ctype";
	
	public static final String TYPE_VIDEO="video";
	public static final String TYPE_GAME="game";
	
	public @interface TYPE{}

	public String name;
	public String icon;
	public String action;

	@TYPE
	public String ctype;

	public static final CategoryBean getIntance(JsonElement jsonElement){
		CategoryBean bean=null;
		if(jsonElement!=null){
			JsonObject jsonObject=jsonElement.getAsJsonObject();
			// A missing ctype key makes get return null, so getAsString throws; HomeData catches
			// this for each element.
			String ctype=jsonObject.get(KEY_TYPE).getAsString();
			Class<? extends CategoryBean> cls=null;
			switch (ctype){
            case TYPE_GAME:
                cls=CategoryGameBean.class;
                break;
            case TYPE_VIDEO:
                cls=CategoryVideoBean.class;
                break;
            default:
                break;
			}
			// An unknown ctype leaves cls null, so the method returns null instead of a bean.
			if(cls!=null){
				Gson gson=new Gson();
				bean=gson.fromJson(jsonObject.toString(), cls);
				bean.setObjects(jsonObject.getAsJsonArray("objects"));
			}
		}
		return bean;
	}
	
	
	public static final ChoicenessGroupBean getGroupBean(CategoryBean categoryBean){
		ChoicenessGroupBean bean=new ChoicenessGroupBean(categoryBean.name,categoryBean.name,categoryBean.getObjects(), ChoicenessGroupBean.Default);
		bean.icon=categoryBean.icon;
		bean.action=categoryBean.action;
		bean.ctype=categoryBean.ctype;
		
		// categoryBean.ctype must be non-null, because a switch on a null String throws. Only
		// video and game map to a group type; any other ctype keeps Default from the constructor.
		switch (categoryBean.ctype){
		case CategoryBean.TYPE_VIDEO:
			bean.type= ChoicenessGroupBean.Intradayhot;
			break;
		case CategoryBean.TYPE_GAME:
			bean.type= ChoicenessGroupBean.Game;
			break;
		default:
			break;
		}
		return bean;
	}

	public abstract ArrayList getObjects();
	public abstract void setObjects(JsonArray array);
}
