/*
 * Opens the app the way a launcher would and reports what came up. The launch intent is looked up
 * from the package manager and its activity is opened. The test then prints the application class,
 * screen class, title text and server address, and saves a screenshot. Native graphics mode lets
 * the screenshot draw real pixels.
 */
package com.meltavel.ic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start: the app from its manifest, the launcher screen's title, a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.meltavel.ic");
		// The class name comes from the launch intent, so the test follows whichever activity the
		// manifest marks as launcher.
		Activity launcher = open(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main);
		System.out.println("app: " + launcher.getApplication().getClass().getName());
		System.out.println("screen: " + launcher.getClass().getSimpleName() + " title: "
				+ ((TextView) launcher.findViewById(R.id.rl_title).findViewById(R.id.title)).getText());
		System.out.println("server: " + server.url());
		screenshot(launcher, "target/start.png");
	}

	/**
	 * The decor view is measured at exactly 480 by 800 and laid out at that size before drawing,
	 * so the picture has a fixed size whatever the window. The folder of the file path must exist,
	 * or FileOutputStream throws.
	 */
	static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
