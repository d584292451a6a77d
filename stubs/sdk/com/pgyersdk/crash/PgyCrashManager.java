// Stand-in for the Pgyer crash-report service: logs an uncaught exception, then hands it on.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

	public static void register(Context context) {
		final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
		// Only logs here; the Pgyer SDK also reports the crash to its service.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("PgyCrashManager", "crash in " + thread.getName(), ex);
				if (next != null) {
					next.uncaughtException(thread, ex);
				}
			}
		});
	}
}
