package com.zenreren.instrumentpracticeteacher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric as Android would start it, against the backend stand-in,
 * and writes a PNG of the window to target/screens/SCREEN.png.
 * mvn test -Dtest=Start [-Dscreen=LoginActivity] [-Dlogin=true]
 */
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "MainActivity");
		if (Boolean.getBoolean("login")) {
			logIn();
		}
		// screen must be the simple name of an Activity in this test's package. An unknown name
		// throws ClassNotFoundException, and a non-Activity throws ClassCastException.
		Activity activity = start(Class.forName(getClass().getPackage().getName() + "." + screen)
				.asSubclass(Activity.class));
		View root = activity.getWindow().getDecorView().getRootView();
		// createBitmap rejects a zero width or height, so the started window must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + screen + ".png");
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		// The stream is closed even when compress fails and the assert throws. PNG is lossless, so
		// the quality of 100 has no effect.
		try {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
		} finally {
			os.close();
		}
		System.out.println("screen: " + out.getAbsolutePath());
	}
}
