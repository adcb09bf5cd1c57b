package com.syvafen.lhyz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.LoginResp;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: the server stand-in runs in this JVM on the address res/raw/system names
 * (started before the first Application is created), back at its seed data before each test; screens
 * start as the app starts them and the main looper is run until the reply they wait for has arrived.
 * When a test ends, the app's worker threads are let finish and the screens it started are destroyed,
 * so nothing of it runs into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Seeded users (stubs/server/data/users.json). */
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@Before
	public void resetServer() throws Exception {
		StandInServer.reset();
	}

	@After
	public void endScreens() {
		waitForWorkers();
		for (int i = STARTED.size() - 1; i >= 0; i--) {
			if (!STARTED.get(i).get().isDestroyed()) {
				STARTED.get(i).close();
			}
		}
		STARTED.clear();
		waitForWorkers();
	}

	/** Runs the main looper until the app's worker threads (requests, downloads) have ended and what they posted has run. */
	protected static void waitForWorkers() {
		waitUntil(() -> {
			boolean none = workers() == 0;
			shadowOf(Looper.getMainLooper()).idle();
			return none && workers() == 0;
		});
	}

	/** The threads the app starts with new Thread(...). */
	private static long workers() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.isAlive() && thread.getName().matches("Thread-\\d+")).count();
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}

	/** Logs in through user/login and keeps the login as LoginActivity does for a phone login ("1"). */
	protected static UserItem login(String phone, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("password", password);
		final Object[] reply = new Object[1];
		HttpRequestUtil.sendHttpPostRequest(RuntimeEnvironment.getApplication(), "user/login", params,
				LoginResp.class, new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						reply[0] = msg.obj;
					}
				});
		waitUntil(() -> reply[0] != null);
		UserItem user = ((LoginResp) reply[0]).getUserItem();
		assertNotNull(user);
		user.setPassword(password);
		user.setLoginType("1");
		LoginUtil.saveLoginInfo(RuntimeEnvironment.getApplication(), user, true);
		return user;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return controller(type, intent).get();
	}

	/** A started screen whose lifecycle the test drives (it is destroyed when the test ends). */
	protected static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		STARTED.add(controller);
		return controller;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next screen the activity started (null when none). */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of every shown TextView under the view, one per line. */
	protected static String shownText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	protected static String shownText(Activity activity) {
		return shownText(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
