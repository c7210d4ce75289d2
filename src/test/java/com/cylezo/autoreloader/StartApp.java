/*
 * Renders the main screen off-device for a visual check. It lays out the activity's window at a
 * fixed 1080×1920, prints every visible non-empty text, and saves the drawing as a PNG.
 */
package com.cylezo.autoreloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host: builds the launcher activity, prints the main screen's texts and
 * writes target/main-screen.png. Run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		// Measuring and laying out with exact sizes is needed because no display sizes the window
		// here. Without it, the views would have zero size and draw nothing.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is resolved against the working directory.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/main-screen.png");
	}

	private static void printTexts(View view) {
		// Hidden views and empty texts, such as the blank countdown while stopped, are left out.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Recurses depth-first, so texts print in view-tree order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
