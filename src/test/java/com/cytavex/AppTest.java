package com.cytavex;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
