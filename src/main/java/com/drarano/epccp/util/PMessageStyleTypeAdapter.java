/*
 * Converts PMessageStyle objects to and from JSON for Gson. Writing copies getter values, found by
 * reflection, from the runtime class and its direct superclass as string primitives. Reading picks
 * PMessageStyle1 to PMessageStyle4 from the "style" key and lets a plain Gson fill that class.
 */
package com.drarano.epccp.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.drarano.epccp.db.bean.pmessagestyle.PMessageStyle;
import com.drarano.epccp.db.bean.pmessagestyle.PMessageStyle1;
import com.drarano.epccp.db.bean.pmessagestyle.PMessageStyle2;
import com.drarano.epccp.db.bean.pmessagestyle.PMessageStyle3;
import com.drarano.epccp.db.bean.pmessagestyle.PMessageStyle4;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * 私有版界面模板json转换器
 * 
 * <p>
 * 根据json中的style属性将数据转化为对应的 PMessageStyle 实体类型
 * </p>
 *
 */
class PMessageStyleTypeAdapter implements JsonSerializer<PMessageStyle>, JsonDeserializer<PMessageStyle> {

	@Override
	public JsonElement serialize(PMessageStyle src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();
		Class<?> clazz = src.getClass();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			try {
				// "name" maps to getName. A field without a public getter is printed as an error
				// and skipped, and a null value is written as "".
				Method getter = clazz.getMethod("get" + field.getName().substring(0,1).toUpperCase() + field.getName().substring(1));
				Object value = getter.invoke(src);
				jsonObject.add(field.getName(), new JsonPrimitive(value == null ? "" : value.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only the direct superclass is scanned. Its keys are added last, so they replace any
		// same-named key already present.
		clazz = clazz.getSuperclass();
		if(clazz!=null){
			fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				try {
					Method getter = clazz.getMethod("get" + field.getName().substring(0,1).toUpperCase() + field.getName().substring(1));
					Object value = getter.invoke(src);
					jsonObject.add(field.getName(), new JsonPrimitive(value == null ? "" : value.toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return jsonObject;
	}

	@Override
	public PMessageStyle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		PMessageStyle pMessageStyle = null;
		if (!(json instanceof JsonObject))
			throw new JsonParseException("The date should be a JsonObject value");
		JsonObject jsonObject = json.getAsJsonObject();
		// A numeric style such as 2 reads as "2" through getAsString.
		String stype = jsonObject.get("style").getAsString();
		if ("1".equals(stype)) {
			// A new Gson without this adapter fills the subclass directly instead of re-entering
			// deserialize.
			pMessageStyle = new GsonBuilder().create().fromJson(json, PMessageStyle1.class);
		} else if ("2".equals(stype)) {
			pMessageStyle = new GsonBuilder().create().fromJson(json, PMessageStyle2.class);
		} else if ("3".equals(stype)) {
			pMessageStyle = new GsonBuilder().create().fromJson(json, PMessageStyle3.class);
		} else if ("4".equals(stype)) {
			pMessageStyle = new GsonBuilder().create().fromJson(json, PMessageStyle4.class);
		}

		// Styles outside "1" to "4" return null.
		return pMessageStyle;
	}

}
