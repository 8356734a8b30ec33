/*
 * Drives the app under Robolectric by view id and waits for the real network replies its
 * AsyncTasks fetch. After every test it empties the app's static singletons and flags. The helpers
 * build on one another: click taps a view; open waits for the activity that tap started and builds
 * it from the captured intent; next and go fold both into one step. waitFor is the single polling
 * loop, and it idles the main looper between checks so that posted callbacks, toasts and task
 * results get delivered. Most subclass flows begin with login, which returns the home screen.
 */
package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.hx.wwy.util.Constants;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the app runs under Robolectric against the school server's stand-in
 * (started by stubs/test.sh); its AsyncTasks do real requests, so tests wait for their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Each test starts as a new process would: the app's singletons empty (Robolectric keeps statics). */
	@After
	public void newProcess() throws Exception {
		// Requests still under way belong to this test: let them finish before the app is reset.
		requestsDone();
		// Each row names a class, then the static fields to empty in it. Rows for classes absent
		// from the test classpath are skipped below, so optional libraries can be listed here.
		String[][] fields = { { "com.hx.wwy.util.PreferenceUtils", "mPreferenceUtils", "mSharedPreferences", "editor" },
				{ "com.hx.wwy.util.SessionStore", "instance" }, { "com.hx.wwy.util.LocalStore", "instance" },
				{ "com.hx.wwy.dao.DbOpenHelper", "instance" }, { "com.umeng.message.PushAgent", "instance" },
				{ "cn.sharesdk.onekeyshare.OnekeyShare", "lastShown" } };
		for (String[] c : fields) {
			Class<?> cls;
			try {
				cls = Class.forName(c[0]);
			} catch (ClassNotFoundException notInBuild) {
				// A class that is not loaded has no statics to clear, so its row is passed over
				// instead of failing the teardown.
				continue;
			}
			for (int i = 1; i < c.length; i++) {
				// getDeclaredField throws NoSuchFieldException for a listed name the class lacks,
				// which fails the teardown, so each name must match the class exactly.
				Field f = cls.getDeclaredField(c[i]);
				f.setAccessible(true);
				// A null target is how reflection writes a static field; the singleton is left
				// empty, as at process start.
				f.set(null, null);
			}
		}
		// These flags are plain statics on the application class too, so they are put back to the
		// values every test expects; otherwise one test's logout or refresh would carry into the
		// next.
		CCApplication.isLogout = false;
		CCApplication.needRefresh = false;
		com.hx.wwy.service.ChatLoginService.canRun = true;
	}

	/** Waits until no request is under way. A request handed on from one pool thread to the next is counted by neither
	 * for a moment, so the pool must stay idle a while. */
	protected static void requestsDone() throws Exception {
		// The cast holds because the platform's AsyncTask pool is a ThreadPoolExecutor; its active
		// count and queue show whether work remains.
		final java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// All ten rounds must find the pool idle, 20 ms apart. If a task hands on to another
		// thread during one gap, a later round waits for it again.
		for (int i = 0; i < 10; i++) {
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 10000 ms is the budget every wait in these tests shares unless a caller passes its own.
		waitFor(condition, 10000);
	}

	/** Runs the main looper until the condition holds (at most the given milliseconds). */
	protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// The deadline uses wall-clock time, because replies come from real threads and sockets,
		// not from the looper's own clock.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Idling runs everything posted to the main looper, such as onPostExecute and toasts,
			// before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The sleep lets worker threads progress; with the 10000 ms budget the loop checks at
			// most about 500 times.
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** Waits until the activity starts another, and starts that one. */
	protected static Activity next(final Activity from, Class<? extends Activity> expected) throws Exception {
		return open(from, expected).get();
	}

	/** Waits until the activity starts another, and starts that one with the intent it was given; returns its controller. */
	protected static <T extends Activity> ActivityController<T> open(final Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so one start is never
		// returned twice; the one-element array carries it out of the lambda.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the new screen is fully
		// shown and has read the captured intent's extras.
		return Robolectric.buildActivity(expected, started[0]).setup();
	}

	/** Taps the view and starts the screen that the tap opens. */
	protected static <T extends Activity> T go(Activity a, int id, Class<T> opens) throws Exception {
		click(a, id);
		return open(a, opens).get();
	}

	/** The intent of the service of that class that the app started, passing over the other services started before it. */
	protected static Intent startedService(Class<? extends Service> cls) {
		Intent started;
		// Each call takes the next queued service start, so starts of other services are consumed
		// on the way and are gone for later calls.
		while (!(started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName()
				.equals(cls.getName())) {
		}
		return started;
	}

	/** Takes the phone's network away (null) or gives it back; returns the network it had. */
	protected static NetworkInfo network(Activity a, NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo had = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		// Returning the old info lets a test restore the network with a second call.
		return had;
	}

	/** The phone has a device id (its IMEI), which logins and uploads send as clientId. */
	protected static void setDeviceId() {
		// From here on, reads of the device id return this fixed value.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	protected static String toast() {
		// The looper is idled first so a toast posted from a callback is counted as the latest.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of a view in a row of the list, as the list draws it. */
	protected static String row(AdapterView<?> list, int position, int id) {
		// getView with a null convertView builds a fresh row, so the text is what the adapter
		// binds now, even for a row off screen or not laid out.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** Hands a finished screen's result to the screen that opened it for a result. */
	protected static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// receiveResult matches the child's own start intent against the parent's pending
		// for-result starts, so the parent's onActivityResult gets the code and data the child
		// set.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** A request to the server stand-in as another device sends it: GET, or POST of a JSON or form body; a bare path is under the app's server. */
	protected static String http(String url, String body) throws Exception {
		// A value starting with http, such as a picture or page URL, is used as it is; anything
		// else is appended to Constants.SERVER_URL.
		HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : Constants.SERVER_URL + url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			// The first character picks the type: '{' sends JSON, anything else is sent as a form.
			c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the reply sends the request; an HTTP error status makes getInputStream throw,
		// which fails the calling test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The alert dialog on screen, other than a request's loading box; null if none. */
	protected static AlertDialog alertShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so without this check the loading box would count; a
		// dismissed dialog counts as none.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	/** Waits for an alert dialog (not a loading box) and returns it. */
	protected static AlertDialog alert() throws Exception {
		waitFor(() -> alertShown() != null);
		return alertShown();
	}

	/** Logs in from the login screen and returns the screen that login opens. */
	protected static Activity login(String phone, String password, Class<? extends Activity> home) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// a member still stored logs in by itself as the screen resumes: that home is the old login's, not this one's
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		type(login, R.id.login_name_et, phone);
		type(login, R.id.login_pwd_et, password);
		click(login, R.id.login_button);
		// Fails unless the login leads to the given home class within 10 s.
		return next(login, home);
	}

	/** Presses and lets go a key on the screen; returns whether the screen took it (else the system acts on it, as on volume). */
	protected static boolean press(Activity a, int keyCode) {
		// Only the key-down result is returned; the key-up is still sent so the screen sees a
		// whole press, since a handler may act on either.
		boolean taken = a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
		return taken;
	}
}
