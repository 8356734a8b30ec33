/*
 * Checks a first and a later launch: the first splash stores three schools, shows the guide after
 * its 3 s delay, and the guide's start button leads to login. The second splash goes straight to
 * login and no longer reports a first run.
 */
package com.hx.wwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.hx.wwy.dao.SchoolDao;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void splashStoresSchoolsThenGuideOnceThenLogin() throws Exception {
		final SplashActivity splash = start(SplashActivity.class);
		final SchoolDao schools = new SchoolDao(splash);
		waitFor(() -> schools.getSchoolList().size() == 3);
		// idleFor advances the main looper's virtual clock by 3 s, running the splash's delayed
		// task without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity guide = next(splash, GuideActivity.class);
		click(guide, R.id.guide_start_btn);
		next(guide, LoginActivity.class);

		SplashActivity again = start(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(again, LoginActivity.class);
		assertFalse(again.isFirst());
	}
}
