/*
 * Launches the app, draws its window's decor view into a bitmap and saves that as a PNG under
 * target. It then walks the view tree and prints each text that is on screen and not empty.
 */
package amqo.tasktimercalendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B -ntp test -Dtest=StartApp): launches the app in Robolectric,
 * writes target/main-screen.png and prints the texts the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp extends AppTestBase {

	@Test
	public void startApp() throws Exception {
		View screen = start().getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size; at the mdpi qualifier one dp is one
		// pixel, so the 360dp-wide screen gives a 360-pixel-wide image.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/main-screen.png");
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("Main screen written to target/main-screen.png; it shows:");
		printTexts(screen);
	}

	private void printTexts(View view) {
		// getGlobalVisibleRect returns false when no part of the view is on screen, so hidden or
		// clipped texts are skipped along with empty ones.
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		// Recursing in child order prints the texts depth-first, in the order the view tree holds
		// them.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
