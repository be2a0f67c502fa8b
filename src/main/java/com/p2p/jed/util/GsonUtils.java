package com.p2p.jed.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {
	private static Gson gson = new GsonBuilder().create();
	
	/**
	 * from json formatted string to bean object
	 * @param json
	 * 		json formatted string
	 * @return
	 */
	public static <T> T fromJson(String json){
        return gson.fromJson(json, new TypeToken<T>(){}.getType());
    }
}
