/*
 * Shared Robolectric harness for the app's tests. Each test calls setUp first: it installs the
 * fake flags, clears the controller map, wires parents for grouped activities and starts a fresh
 * backend that receives all HTTP and HTTPS traffic. Activities come up through launch, which
 * records each controller so that destroy, returnTo and next can later drive the same instance.
 * next takes intents off the application's started-activity queue and either hands each one to a
 * running singleTask activity or launches it. idle advances the main looper and also sleeps, and
 * waitFor and next loop over it until a ten-second deadline.
 */
package com.solrirel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.solrirel.server.Backend;
import com.solrirel.tool.ExitApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric: the sdk-sandbox flag that lets an ActivityGroup start its
 * children, the backend replacement as the platform's HTTP proxy, activities brought up as Android
 * would bring them, and waiting on the main looper for what a screen loads.
 */
public class Host {
	/**
	 * Replaced by every setUp. Tests read its request log and change its down set and other
	 * fields, and the proxy properties point at its port.
	 */
	public static Backend backend;

	public static void setUp() throws Exception {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake goes into the static field by reflection before any activity of the test is
		// launched, so every start reads it.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// The map is static and outlives a test, so controllers left from an earlier test are
		// dropped here.
		controllers.clear();
		// A child of an ActivityGroup answers getParent() with its group, as on a device.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity activity, Bundle state) {
				// The shadow gets the framework's mParent before onCreate runs, so getParent()
				// already answers during the child's creation.
				shadowOf(activity).setParent(ReflectionHelpers.getField(activity, "mParent"));
			}

			public void onActivityCreated(Activity activity, Bundle state) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
		backend = Backend.start();
		// Plain and TLS URL connections both go to the backend on loopback, whatever host the URL
		// names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + backend.port());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + backend.port());
		// The backend's own key store serves as the trust store, so the certificates it presents
		// are accepted.
		System.setProperty("javax.net.ssl.trustStore", Backend.keyStore().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "backend");
	}

	/** Brings up the activity an intent names, through create, start, resume and its first layout. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		// The intent must name a component; a null component throws here. Loading by name lets one
		// method start any of the app's activities.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() drives the activity through create, start, postCreate and resume, and then makes
		// it visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		// An activity brought up some other way has no entry, and destroy, returnTo and next then
		// fail with a NullPointerException.
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * Activity keeps Object's equals, so keys match by identity.
	 */
	private static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

	/** Destroys an activity as Android does when it finishes or goes away. */
	public static void destroy(Activity activity) {
		// The lifecycle steps run in the order Android uses.
		controllers.get(activity).pause().stop().destroy();
	}

	/** Whether a thread that a screen started (an inner class of it) still runs. */
	public static boolean running(Class<?> screen) {
		// Looks in the stack of every live thread for a frame whose class name is the screen's
		// name followed by a dollar sign. For example, IndexRefreshActivity$1 matches, but
		// IndexRefreshActivity itself does not.
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().isAlive()
				&& java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$")));
	}

	/** Comes back to an activity once the one started over it has finished, as Android does. */
	public static void returnTo(Activity activity) {
		// Follows the lifecycle of a covered activity: pause and stop, then restart, start and
		// resume once the one on top finishes.
		controllers.get(activity).pause().stop().restart().start().resume();
	}

	/** Launches the app as its launcher icon does and answers its main screen. */
	public static Activity start() throws Exception {
		// The splash screen starts the main screen itself, and next picks up that intent.
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
		return next();
	}

	/**
	 * Ends the app as its process would end (its activities and the receivers they registered go)
	 * and starts it again from the launcher; answers its main screen.
	 */
	public static Activity restart() throws Exception {
		ExitApplication.getInstance().exit();
		// Collecting receivers in a set unregisters each one once, even when it appears under
		// several registrations.
		java.util.Set<BroadcastReceiver> receivers = new java.util.HashSet<BroadcastReceiver>();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// PushMessageReceiver instances are skipped and stay registered across the restart.
			if (!(w.broadcastReceiver instanceof PushMessageReceiver) && receivers.add(w.broadcastReceiver)) {
				RuntimeEnvironment.getApplication().unregisterReceiver(w.broadcastReceiver);
			}
		}
		return start();
	}

	/** Asks the backend replacement a path of the app's API as the logged-in user. */
	public static org.json.JSONObject get(String name) throws Exception {
		// "1" is the default when no token is stored; logIn waits for the value to differ from it.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString("token", "1");
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"https://shop.example/client/android/api/" + name + (name.contains("?") ? "&" : "?") + "_token=" + token).openConnection();
		// The connection goes through the proxy set in setUp. The body is read whole as UTF-8, so
		// an answer that is not a JSON object throws.
		return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Logs in through the log-in screen's Weibo button, as a screen that asks for it does. */
	public static void logIn() throws Exception {
		Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.sina_login).performClick();
		waitFor("the log-in", () -> !login.getSharedPreferences("user_info", 0).getString("token", "1").equals("1"));
		// One more idle lets work that follows the log-in run. Clearing the started intents then
		// keeps next from answering screens the log-in opened.
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * The next activity the app starts, brought up (a singleTask activity that runs is handed the
	 * intent instead); null when none is started within the time.
	 */
	public static Activity next() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each intent comes off the queue once; when none is queued, the looper is idled
			// before the next read.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				for (Activity running : controllers.keySet()) {
					// Only an unfinished instance of the same component whose launch mode is
					// singleTask takes the intent; any other case launches a new instance.
					if (running.getComponentName().equals(intent.getComponent()) && !running.isFinishing()
							&& running.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
						controllers.get(running).newIntent(intent);
						return running;
					}
				}
				return launch(intent);
			}
			idle();
		}
		// Callers that dereference the result fail here when nothing was started in time.
		return null;
	}

	/**
	 * Scrolls a wall to its end while the API that gives its pages is down, then again once it is
	 * up: the failed page ends the loading and is asked again, and the wall reaches the count.
	 */
	public static void failedPageAskedAgain(com.huewu.pla.lib.MultiColumnListView wall, String api, int count) throws Exception {
		// Matches the api name followed by its query, for example "/newindex?" inside a request
		// for page 2.
		java.util.function.Predicate<String> asked = r -> r.contains("/" + api + "?");
		// From here the backend fails this api. The number of earlier requests marks where the
		// failed one starts in the log.
		backend.down.add(api);
		long tries = backend.requests.stream().filter(asked).count();
		android.widget.ListView rows = (android.widget.ListView) wall.getChildAt(0);
		// Selecting the last row makes the wall ask for its next page.
		rows.setSelection(rows.getCount() - 1);
		waitFor("the failed page", () -> backend.requests.stream().filter(asked).count() > tries);
		// The idle lets the wall handle the failure before the api is brought back.
		idle();
		backend.down.remove(api);
		// Scrolls to the end on every poll, so each loaded page leads to the next until the
		// adapter holds count items.
		waitFor("the page asked again", () -> {
			rows.setSelection(rows.getCount() - 1);
			return wall.getAdapter().getCount() == count;
		});
		// The first request after the earlier ones is the one that failed. Its page parameter is
		// cut out, for example "page=2".
		String failed = backend.requests.stream().filter(asked).skip(tries).findFirst().get()
				.replaceAll(".*[?&](page=\\d+).*", "$1");
		// The page must end the query or be followed by &, so page=2 does not match page=20. Two
		// matches are needed: the failure and its retry.
		if (backend.requests.stream().filter(asked.and(r -> r.matches(".*[?&]" + failed + "(&.*|$)"))).count() < 2) {
			throw new AssertionError("the failed " + failed + " was not asked again");
		}
	}

	/** No request that crossed the network in plain HTTP carries the token or a Weibo access token. */
	public static void secretsNeverInPlain(String token) {
		for (String request : backend.plainRequests()) {
			if (request.contains(token) || request.contains("access_token")) {
				throw new AssertionError("in plain HTTP: " + request);
			}
		}
	}

	/** Taps a control as a user does: it has to show, with room to be tapped. */
	public static void tap(View control) throws Exception {
		// Idling first lets pending layout and posted work run before the size check.
		idle();
		// A zero width or height means the view was laid out with no room to be tapped.
		if (!control.isShown() || control.getWidth() == 0 || control.getHeight() == 0) {
			throw new AssertionError("not shown: " + control);
		}
		control.performClick();
	}

	/**
	 * Advances the main looper's clock by 20 ms, running the tasks due in that span, then sleeps
	 * 20 ms of real time so worker threads can finish and post back.
	 */
	public static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		Thread.sleep(20);
	}

	/** Idles the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// The condition is tested before the deadline, so one that becomes true on the last
			// poll still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle();
		}
	}

	/** The texts shown in every window (screens and popups), in order. */
	public static List<String> allTexts() {
		List<String> out = new ArrayList<String>();
		// Each window root is registered under its own name, popups included.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			collect(windows.getRootView(name), out);
		}
		return out;
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		// Fails with a NullPointerException when no popup was shown in this test.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The texts shown under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is invisible or gone hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Subclasses such as Button and EditText count too, but empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Children are walked in index order, depth first, which sets the order of the list.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
