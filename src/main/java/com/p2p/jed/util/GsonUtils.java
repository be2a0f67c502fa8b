package com.p2p.jed.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
	private static Gson gson = new GsonBuilder().create();
	
	/**
	 * from json formatted string to bean object
	 * @param json
	 * 		json formatted string
	 * @param clazz
	 * 		bean class
	 * @return
	 */
	public static <T> T fromJson(String json, Class<T> clazz){
        return gson.fromJson(json, clazz);
    }
}
