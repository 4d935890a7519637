/*
 * Prints what one screen shows, as a test method. The screen comes from the activity system
 * property, or else from the package's first launcher activity. It is built through Robolectric,
 * and the main looper runs once. The view tree is then walked depth first, printing each visible
 * WebView's content and each text view that has text or a hint.
 */
package com.cytavex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import standin.StandIn;

/**
 * The app's start under Robolectric: builds the manifest's launcher screen, or the one named by
 * -Dactivity= (e.g. act.VIPActivity), and prints what it shows. The outside servers are the stand-ins
 * of stubs/.
 */
public class Launch extends AppTest {

	@Test
	public void launch() throws Exception {
		StandIn.start();
		String name = System.getProperty("activity");
		Intent in = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// An empty name means the launcher entry. A bare class name gets the act package, e.g.
		// VIPActivity becomes com.cytavex.act.VIPActivity. A dotted name not starting with com.
		// gets the app package, e.g. user.SignupActivity becomes com.cytavex.user.SignupActivity.
		if (name == null || name.isEmpty()) {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(in, 0).get(0);
			name = ri.activityInfo.name;
		} else if (!name.contains("."))
			name = "com.cytavex.act." + name;
		else if (!name.startsWith("com."))
			name = "com.cytavex." + name;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		Activity act = Robolectric.buildActivity(cls, new Intent().setClassName(
				RuntimeEnvironment.getApplication(), name)).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + name + " (title: " + act.getTitle() + ")");
		print(act.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		// A hidden view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof WebView) {
			ShadowWebView sw = Shadows.shadowOf((WebView) v);
			// Prints the URL last loaded if any, otherwise the length of the data last loaded,
			// otherwise empty.
			System.out.println(indent + "WebView: " + (sw.getLastLoadedUrl() != null
					? sw.getLastLoadedUrl()
					: sw.getLastLoadData() != null ? "page data of "
							+ sw.getLastLoadData().data.length() + " characters" : "empty"));
		} else if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = tv.getText().toString(), hint = tv.getHint() == null ? ""
					: tv.getHint().toString();
			if (text.length() > 0 || hint.length() > 0)
				System.out.println(indent + v.getClass().getSimpleName() + ": " + text
						+ (hint.length() > 0 ? " [" + hint + "]" : ""));
		}
		// Children keep the parent's indent, so the output is a flat list in tree order rather
		// than nested.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
