package com.cytavex;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app: every test gets a new App, which starts Parse, so Parse is
 * stopped after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@After
	public void stopParse() {
		ParseReset.reset();
	}

	/* builds the screen from the intent, as the system starts it, and runs its first frame */
	protected static <T extends Activity> T start(Class<T> cls, Intent in) {
		T act = Robolectric.buildActivity(cls,
				in.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	/* runs the main looper until the condition holds, for work handed to other threads */
	protected static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; last toast: "
						+ ShadowToast.getTextOfLatestToast());
			ShadowLooper.idleMainLooper();
		}
	}
}
