/*
 * Checks that the manifest installs ICApplication as the application class and makes LoginActivity
 * the launcher entry, and that the login screen opens with its title.
 */
package com.meltavel.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.meltavel.ic.activitys.LoginActivity;
import com.meltavel.ic.app.ICApplication;

import org.junit.Test;

import java.util.List;

public class AppStartTest extends AppTestBase {

	@Test
	public void manifestStartsTheApplicationAndTheLoginScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ICApplication);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.meltavel.ic");
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// The first activity resolved for MAIN/LAUNCHER in this package must be the login screen.
		assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);
		LoginActivity login = open(LoginActivity.class);
		// The title text lives inside the included rl_title bar, so it is looked up within that
		// view.
		assertEquals("登录", ((TextView) login.findViewById(R.id.rl_title).findViewById(R.id.title)).getText().toString());
	}
}
