/*
 * Holds one eagerly built Gson for the app, with type adapters for EMessageStyle and
 * PMessageStyle. Any field or list declared as one of those base types is read through its
 * adapter. Callers reach it through getJsonUtil().getGson().
 */
package com.drarano.epccp.util;

import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle;
import com.drarano.epccp.db.bean.pmessagestyle.PMessageStyle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson 单例：注册了消息模板转换器，EMessageStyle / PMessageStyle 按 style 转成对应子类
 */
public class JsonUtil {

	private static final JsonUtil jsonUtil = new JsonUtil();

	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(EMessageStyle.class, new EMessageStyleTypeAdapter())
			.registerTypeAdapter(PMessageStyle.class, new PMessageStyleTypeAdapter())
			.create();

	public static JsonUtil getJsonUtil() {
		return jsonUtil;
	}

	public Gson getGson() {
		return gson;
	}

}
