/*
 * Home-page response data: banners, featured videos, live events and game-with-videos groups, plus
 * category blocks that are kept as raw JSON and parsed lazily. The first call to getCategories
 * builds the typed list through CategoryBean.getIntance and caches it.
 */
package com.selnomex.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class HomeResponse extends BaseResponse {

	public HomeData data;

	public class HomeData {
		//首页轮播图片
		public ArrayList<BannerBean> banners;
		/**首页分类区块数据*/
		private JsonElement categories;
		private ArrayList<CategoryBean> categoryBeans;
		//精选 视频
		public ArrayList<VideoBean> hottest_of_today;

		//直播
		public ArrayList<LiveEvent> hot_lives;
		//推荐游戏
		public ArrayList<Videos_GameBean> hot_games;
		public ArrayList<Videos_GameBean> sub_games;
		public void setCategories(JsonElement categories) {
			try {
				// A null or non-array element throws here; the exception is printed and the
				// categories stay unparsed.
				setCategories(categories.getAsJsonArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void setCategories(JsonArray categories) {
			if (categories != null && categories.size() > 0) {
				int len=categories.size();
				categoryBeans=new ArrayList<>(len);
				for (int i = 0; i < len; i++) {
					try {
						// A failing element is printed and skipped, while an unknown ctype adds
						// null, so the list may hold nulls.
						categoryBeans.add(CategoryBean.getIntance(categories.get(i)));
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		public ArrayList<CategoryBean>getCategories(){
			// The list stays null, and parsing is retried on the next call, when the raw
			// categories are absent or empty.
			if(categoryBeans==null) {
				setCategories(categories);
			}
			return categoryBeans;
		}
	}

	public class Videos_GameBean {
		public GameBean game;
		public List<VideoBean> videos;
	}

}
