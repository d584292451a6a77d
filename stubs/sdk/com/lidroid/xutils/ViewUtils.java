// Stand-in for xUtils 2's ViewUtils: sets each @ViewInject field from findViewById.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(inject.value()));
				} catch (Exception e) {
					Log.e("ViewUtils", "inject " + field.getName() + " failed", e);
				}
			}
		}
	}
}
