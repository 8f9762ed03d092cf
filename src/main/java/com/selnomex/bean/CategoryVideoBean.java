package com.selnomex.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Video-typed category whose objects array is parsed by Gson into VideoBean elements. The list is
 * private, so it can only be read through getObjects.
 */
public class CategoryVideoBean extends CategoryBean {

    private ArrayList<VideoBean> objects;

    @Override
    public void setObjects(JsonArray array) {
        Gson gson = new Gson();
        // The TypeToken subclass carries ArrayList of VideoBean at runtime so Gson builds typed
        // elements.
        objects = gson.fromJson(array.toString(), new TypeToken<ArrayList<VideoBean>>() {
        }.getType());
    }

    @Override
    public ArrayList<VideoBean> getObjects() {
        return objects;
    }
}
