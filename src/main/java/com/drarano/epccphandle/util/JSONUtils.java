/*
 * Maps between plain objects and org.json text by reflection. toJSON writes each non-null declared
 * field under its lowercased name, and it turns a List field into a "body" array of objects read
 * with Request204.Body's fields. parserJSON(String, Object) fills an object by calling setters
 * matched to its field names, and parserJSON(String) reads a full user record into a Response1130.
 * On a caught reflection or JSON error each method prints the stack trace and returns null.
 */
package com.drarano.epccphandle.util;

import com.drarano.epccphandle.request.Request204;
import com.drarano.epccphandle.response.Response1130;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 * 
 * 
 */
public class JSONUtils {

	/**
	 * JSON转码
	 * 
	 * @param obj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String toJSON(Object obj) {
		try {
			// 外面的{}
			JSONObject jsonObj = new JSONObject();
			// 得到所有的成员变量
			Field[] field = obj.getClass().getDeclaredFields();
			// 遍历
			int fl = field.length;
			for (int i = 0; i < fl; i++) {
				// Keys are lowercased field names, so a field named msgId becomes the key "msgid".
				String ms_name = field[i].getName().toLowerCase();
				if ("serialVersionUID".equals(ms_name)) {
					continue;
				}
				// The field's previous accessibility is saved here and restored at the end of each
				// pass.
				boolean accessible = field[i].isAccessible();
				field[i].setAccessible(true);
				// 得到成员变量的值
				Object value = field[i].get(obj);
				// Null values are left out of the object instead of being written as JSON null.
				if (value != null) {
					if (value instanceof Integer) {
						jsonObj.put(ms_name, value);
					} else if (value instanceof List<?>) {
						// Any List value is read as Request204.Body elements, and the array is
						// always stored under the key "body", whatever the field is called.
						List<Request204.Body> subValues = (List<Request204.Body>)value;
						JSONArray subArr = new JSONArray();
						int svl = subValues.size();
						// Body's fields are looked up once per list, and each element becomes one
						// JSON object keyed by lowercased field names.
						Field[] subField = Request204.Body.class.getDeclaredFields(); 
						for (int j = 0; j < svl; j++) {
							JSONObject subObj = new JSONObject();
							int sfl = subField.length;
							for (int k = 0; k < sfl; k++) {
								String sub_name = subField[k].getName().toLowerCase();
								boolean subAccessible = subField[k].isAccessible();
								subField[k].setAccessible(true);
								Object subValue = subField[k].get(subValues.get(j));
								if (subValue != null) {
									// 过滤字段值为0
									if (subValue instanceof Long) {
										// Only Long values equal to 0 are dropped, so 0L is
										// skipped while 5L is written; values of other types are
										// written even when they are zero.
										if (Long.parseLong(String.valueOf(subValue)) != 0) {
											subObj.put(sub_name, subValue);
										}
									} else {
										subObj.put(sub_name, subValue);
									}
								}
								subField[k].setAccessible(subAccessible);
							}
							subArr.put(subObj);
						}
						jsonObj.put("body", subArr);
					} else {
						jsonObj.put(ms_name, value);
					}
				}
				field[i].setAccessible(accessible);
			}
			return jsonObj.toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception, so the caller gets null instead of a JSON string.
		return null;
	}

	/**
	 * JSON解码(data形式数据专用)
	 * 
	 */
	public static Object parserJSON(String data, Object obj) {
		// Malformed data makes the JSONObject constructor throw JSONException, which the catch
		// turns into a null result.
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject != null) {
				Field[] fields = obj.getClass().getDeclaredFields();
				Method[] methods = obj.getClass().getMethods();
				int fl = fields.length;
				for (int i = 0; i < fl; i++) {
					String ms_name = fields[i].getName().toLowerCase();
					boolean accessible = fields[i].isAccessible();
					fields[i].setAccessible(true);
					// The setter name is compared ignoring case, so a field named userName pairs
					// with setUsername or setUserName.
					String m_name = "set" + ms_name;
					int ml = methods.length;
					for (int j = 0; j < ml; j++) {
						Method m = methods[j];
						if (m_name.equalsIgnoreCase(m.getName())) {
							Type[] gpts = m.getGenericParameterTypes();
							// Only parameters of the boxed types String, Integer and Long are
							// filled; a setter that takes a primitive such as int matches none of
							// the three strings and is not called.
							for (Type type : gpts) {
								// A field whose key is absent makes getString throw JSONException,
								// which aborts the mapping and returns null.
								if ("class java.lang.String".equals(type.toString())) {
									m.invoke(obj, jsonObject.getString(ms_name));
								} else if ("class java.lang.Integer".equals(type.toString())) {
									m.invoke(obj, jsonObject.getInt(ms_name));
								} else if ("class java.lang.Long".equals(type.toString())) {
									m.invoke(obj, jsonObject.getLong(ms_name));
								}
							}
							// Stops at the first method whose name matches, so at most one setter
							// runs for each field.
							break;
						}
					}
					fields[i].setAccessible(accessible);
				}
				return obj;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解析完整userinfo的JSON字符串
	 * 
	 * @param data
	 * @return
	 */
	public static Response1130 parserJSON(String data) {
		// Every key is read with a strict getter, so a single missing or mistyped key throws
		// JSONException and the whole result becomes null.
		Response1130 response1130 = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject != null) {
				response1130 = new Response1130();
				response1130.setId(jsonObject.getLong("id"));
				response1130.setUsername(jsonObject.getString("username"));
				response1130.setuType(jsonObject.getInt("utype"));
				response1130.setName(jsonObject.getString("name"));
				response1130.setNickname(jsonObject.getString("nickname"));
				response1130.setAvatar(jsonObject.getString("avatar"));
				response1130.setSignature(jsonObject.getString("signature"));
				response1130.setSex(jsonObject.getInt("sex"));
				response1130.setAge(jsonObject.getInt("age"));
				response1130.setBirthday(jsonObject.getLong("birthday"));
				response1130.setQq(jsonObject.getString("qq"));
				response1130.setEmail(jsonObject.getString("email"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response1130 = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			response1130 = null;
		}
		return response1130;
	}
	
}
