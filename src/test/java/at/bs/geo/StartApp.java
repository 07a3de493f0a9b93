/*
 * Launches the start screen from a launcher intent and then gives it about five seconds. Each
 * round sleeps 100 ms of real time, so background threads can work, then runs what they posted to
 * the main looper. The text dump walks the window's view tree, plus any dialog still showing, and
 * the picture comes from drawing the decor view into a bitmap; GraphicsMode NATIVE gives that
 * bitmap real pixels.
 */
package at.bs.geo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.bs.geo.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would and shows its start screen: prints the visible texts and buttons
 * and writes a picture of it. Not a test (surefire leaves it out); run it with
 * mvn -q test -Dtest=StartApp [-Dpng=path].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("at.bs.geo", StartActivity.class.getName());
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		// 50 rounds of a 100 ms sleep followed by an idle of the main looper, about 5 s in all.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("== " + activity.getTitle());
		View decor = activity.getWindow().getDecorView();
		print(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}

		// The bitmap has the decor's laid-out size; a width or height of 0 would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The png system property picks the output file; without it the file is
		// target/start-screen.png.
		String png = System.getProperty("png", "target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + png);
	}

	private static void print(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// entirely.
		if (!view.isShown()) {
			return;
		}
		// Text views print their text; other views print only if they are clickable and have a
		// content description, such as image buttons.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view.isClickable() && view.getContentDescription() != null) {
			System.out.println(view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		// Children are visited depth-first, in their order within the group.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
