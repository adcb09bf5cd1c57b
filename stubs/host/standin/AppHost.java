/*
 * Stands in for the phone that runs the app (the README's start command; surefire's default includes
 * leave it out of `mvn test`): with the server stand-in running, Robolectric creates the Application the
 * manifest names; the host starts the MAIN/LAUNCHER activity, lets time pass (the splash's timer), swipes
 * through a short pager and taps its button (the first-run guide) and follows each activity started;
 * for each screen it prints the visible text and writes a PNG to target/screens/.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

	private static final File SCREENS = new File("target/screens");

	@BeforeClass
	public static void startServer() throws Exception {
		System.out.println("server stand-in at " + StandInServer.start());
	}

	@Test
	public void run() throws Exception {
		SCREENS.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int n = 1; next != null; n++) {
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			String name = n + "_" + screen.getClass().getSimpleName();
			settle();
			show(screen.getWindow().getDecorView(), name);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				show(dialog.getWindow().getDecorView(), name + "_dialog");
			}
			next = shadowOf(screen).getNextStartedActivity();
			if (next == null) { // time passes on the screen (the splash's timer)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
				next = shadowOf(screen).getNextStartedActivity();
			}
			next = next != null ? next : swipeThrough(screen, n);
		}
	}

	/** A user's swipes through a short pager (the guide) and the tap on the button of its last page. */
	private static Intent swipeThrough(Activity screen, int n) throws Exception {
		ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
		if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() > 10) {
			return null;
		}
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			settle();
			show(screen.getWindow().getDecorView(), n + "_" + screen.getClass().getSimpleName() + "_" + page);
		}
		Button button = find(pager, Button.class);
		if (button != null) {
			System.out.println("tap: " + button.getText());
			button.performClick();
		}
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Two seconds pass on the main looper, in real time too: replies and pictures come from other threads. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Prints the visible text of the window and writes its picture. */
	private static void show(View root, String name) throws Exception {
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("==== " + name + "\n" + text);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof WebView) { // Robolectric draws no web page: its text stands in for it
			ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
			out.append("[web] ").append(page == null ? shadowOf((WebView) view).getLastLoadedUrl() : page.data
					.replaceAll("(?s)<(script|title).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
