/*
 * Reflectively flattens an object's fields into a string map for request parameters. Each key is
 * the given prefix plus the field name.
 */
package com.sollatix.demo.utils;

import com.sollatix.demo.Ignore;

import java.lang.reflect.Field;
import java.util.HashMap;

public class BeanUtils {

	/**
	 * 将对象的字段转为map，key为前缀加字段名，跳过带Ignore注解的字段和值为null的字段
	 */
	public static HashMap<String, String> beanToMap(Object obj, String s) {
		HashMap<String, String> hashMap = new HashMap<>();
		// Only fields declared by the runtime class itself are read, not inherited ones.
		Field[] fields = obj.getClass().getDeclaredFields();
		Field.setAccessible(fields, true);
		for (Field field : fields) {
			try {
				if (field.getAnnotation(Ignore.class) != null) {
					continue;
				}
				// Primitive int, boolean, float and double fields are always added, even at
				// default values; for example prefix "en." and an int field age set to 5 give
				// "en.age" mapped to "5".
				if (field.getType() == int.class) {
					hashMap.put(s + field.getName(), String.valueOf(field.getInt(obj)));
					continue;
				}
				if (field.getType() == boolean.class) {
					hashMap.put(s + field.getName(), String.valueOf(field.getBoolean(obj)));
					continue;
				}
				if (field.getType() == float.class) {
					hashMap.put(s + field.getName(), String.valueOf(field.getFloat(obj)));
					continue;
				}
				if (field.getType() == double.class) {
					hashMap.put(s + field.getName(), String.valueOf(field.getDouble(obj)));
					continue;
				}
				// Any other field type is added through toString() only when its value is
				// non-null.
				if (field.get(obj) == null) {
					continue;
				}
				hashMap.put(s + field.getName(), field.get(obj).toString());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}
}
