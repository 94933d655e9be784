/*
 * Keeps one most-recent-first list of History entries per key, stored as Gson JSON in the
 * "history" preferences file. setParam reads the list through getParam, edits it and writes the
 * whole list back.
 */
package com.garvemex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvemex.app.bean.History;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 历史查询记录，以JSON保存在一个SharedPreferences文件中
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "history";

	// 取出记录，最新的在前；没有记录返回null
	public static List<History> getParam(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String json = sp.getString(key, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, new TypeToken<List<History>>() {
		}.getType());
	}

	// 记录放到最前，同名的旧记录先删掉
	public static void setParam(Context context, String key, History history) {
		List<History> list = getParam(context, key);
		if (list == null) {
			list = new ArrayList<History>();
		}
		Iterator<History> it = list.iterator();
		while (it.hasNext()) {
			String name = it.next().getName();
			// The name comparison is null-safe, so an entry with an equal name, null included, is
			// replaced rather than duplicated. The list has no size limit.
			if (name == null ? history.getName() == null : name.equals(history.getName())) {
				it.remove();
			}
		}
		list.add(0, history);
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		sp.edit().putString(key, new Gson().toJson(list)).apply();
	}
}
