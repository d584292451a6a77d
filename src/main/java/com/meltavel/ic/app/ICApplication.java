/*
 * Application subclass that stores itself in a static field on creation, registers the Pgyer crash
 * manager and sets the global ImageLoader configuration. getInstance returns null until onCreate
 * has run.
 */
package com.meltavel.ic.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pgyersdk.crash.PgyCrashManager;

public class ICApplication extends Application {

	private static ICApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PgyCrashManager.register(this);
		initImageLoader(getApplicationContext());
	}

	public static ICApplication getInstance() {
		return instance;
	}

	/** 初始化ImageLoader */
	public static void initImageLoader(Context context) {

		// 创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)，这个可以设定在APPLACATION里面，设置为全局的配置参数
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.memoryCache(new WeakMemoryCache())
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
}
