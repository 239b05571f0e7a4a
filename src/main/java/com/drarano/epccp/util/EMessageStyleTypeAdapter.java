/*
 * Converts EMessageStyle objects to and from JSON for Gson. Writing reads each value through a
 * getter found by reflection and stores it as a string. Reading looks at the "style" key and hands
 * the whole object to a plain Gson bound to the matching subclass, EMessageStyle1 to
 * EMessageStyle10. The two directions are not symmetric: written values are always JSON strings,
 * while reading relies on Gson's default field mapping.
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
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle1;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle10;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle2;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle3;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle4;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle5;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle6;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle7;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle8;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle9;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * 嵌入式界面模板json转换器
 * 
 * <p>
 * 根据json中的style属性将数据转化为对应的 EMessageStyle 实体类型
 * </p>
 * 
 * 
 */
class EMessageStyleTypeAdapter implements JsonSerializer<EMessageStyle>, JsonDeserializer<EMessageStyle> {

	@Override
	public JsonElement serialize(EMessageStyle src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();
		Class<?> clazz = src.getClass();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			try {
				// The getter name comes from capitalising the field name, so "title" becomes
				// getTitle. Static fields are included. A field with no public no-argument getter
				// throws NoSuchMethodException, which is printed, and the field is left out.
				Method getter = clazz.getMethod("get" + field.getName().substring(0,1).toUpperCase() + field.getName().substring(1));
				Object value = getter.invoke(src);
				// A null value becomes "" and anything else its toString, so numbers and booleans
				// are written as strings.
				jsonObject.add(field.getName(), new JsonPrimitive(value == null ? "" : value.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only one superclass level is scanned, so fields declared higher up are not written.
		// These keys go in after the subclass's, and JsonObject.add replaces an existing key, so a
		// same-named field here wins.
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
	public EMessageStyle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		EMessageStyle eMessageStyle = null;
		if (!(json instanceof JsonObject))
			throw new JsonParseException("The date should be a JsonObject value");
		// 需要根据不同的style类型使用不同的模板处理对应的json字符串
		JsonObject jsonObject = json.getAsJsonObject();
		// getAsString also accepts a JSON number, so style 3 and "3" both select EMessageStyle3.
		String stype = jsonObject.get("style").getAsString();
		if ("1".equals(stype)) {
			// A fresh Gson without this adapter maps the fields straight into the subclass and
			// does not call back into deserialize.
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle1.class);
		} else if ("2".equals(stype)) {
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle2.class);
		} else if ("3".equals(stype)) {
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle3.class);
		} else if ("4".equals(stype)) {
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle4.class);
		} else if ("5".equals(stype)) {
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle5.class);
		} else if ("6".equals(stype)) {
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle6.class);
		} else if ("7".equals(stype)) {
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle7.class);
		} else if ("8".equals(stype)) {
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle8.class);
		} else if ("9".equals(stype)) {
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle9.class);
		} else if ("10".equals(stype)) {
			eMessageStyle = new GsonBuilder().create().fromJson(json, EMessageStyle10.class);
		}
		// Any other style value, such as "11", leaves the result null.
		return eMessageStyle;
	}

}
