/*
 * Game-typed category whose objects array is parsed by Gson into GameBean elements; each
 * setObjects call replaces the whole list.
 */
package com.selnomex.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CategoryGameBean extends CategoryBean{

	public ArrayList<GameBean> objects;
	
	@Override
	public void setObjects(JsonArray array) {
		Gson gson=new Gson();
		// The anonymous TypeToken keeps the generic element type that erasure would otherwise
		// lose.
		objects=gson.fromJson(array.toString(), new TypeToken<ArrayList<GameBean>>(){}.getType());
	}
	@Override
	public ArrayList<GameBean> getObjects() {
		return objects;
	}

}
