/*
 * Stores objects as fastjson strings in one private SharedPreferences file and reads them back by
 * key into a given class, optionally falling back to a fresh instance.
 */
package com.meltavel.ic.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 对象缓存：对象以JSON形式存入名为name的SharedPreferences文件
 */
public class ObjectCache {

	private SharedPreferences prefs;

	public ObjectCache(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 取出key下的对象，没有时返回null */
	public <T> T getObject(String key, Class<T> clazz) {
		String json = prefs.getString(key, null);
		return json == null ? null : JSON.parseObject(json, clazz);
	}

	/** 取出key下的对象，没有时返回该类的新对象 */
	public <T> T getObjectNew(String key, Class<T> clazz) {
		T object = getObject(key, clazz);
		if (object == null) {
			try {
				// Needs an accessible no-argument constructor; any failure surfaces as
				// IllegalArgumentException named after the class.
				object = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(clazz.getName(), e);
			}
		}
		return object;
	}

	public void setObject(String key, Object value) {
		// commit writes synchronously before returning.
		prefs.edit().putString(key, JSON.toJSONString(value)).commit();
	}
}
