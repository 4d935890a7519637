package com.parse;

/**
 * Robolectric makes a new Application, which starts Parse again, for every test: this lets the
 * tests stop Parse after each one.
 */
public class ParseReset {

	public static void reset() {
		if (!Parse.isInitialized())
			return;
		try {
			Parse.destroy();
		} catch (NullPointerException e) {
			// Robolectric grants no network-state permission, so Parse's command cache has no
			// connectivity notifier to leave; the rest of destroy() is done here.
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
