/*
 * A single run with no assertions: its output is the console listing and the image file, so it
 * fails only if a step throws.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the launcher intent (or, with -Durl=itugo://…, that link as a
 * VIEW intent) to SplashActivity, then each activity it starts; prints the last screen's texts
 * and writes its picture to target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.setUp();
		String url = System.getProperty("url", "");
		// An empty url, or one that starts with $, counts as no url and gives the launcher intent.
		Intent intent = url.isEmpty() || url.startsWith("$")
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Activity screen = Host.launch(intent);
		// Host.next is called until it returns null, so screen ends as the last activity started
		// in the chain.
		for (Activity next; (next = Host.next()) != null;) {
			screen = next;
		}
		// A hundred idle passes run before the texts are read and the view is drawn.
		for (int i = 0; i < 100; i++) {
			Host.idle();
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : Host.allTexts()) {
			System.out.println("  " + text);
		}
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
