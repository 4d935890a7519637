/*
 * Drives the library's fragment, location, toolbar and loader views through the app's
 * QuoteActivity, which is started fresh before each test, with its support fragment manager kept
 * in fm. Fragments go in through Utils.replaceFragment. The tests then idle Robolectric's main
 * looper, for a fixed time where an animation or posted redraw must finish, before checking the
 * back stack, the action bar title, dialogs or view layout.
 */
package com.jalvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cytavex.AppTest;
import com.cytavex.QuoteFragment;
import com.cytavex.R;
import com.cytavex.act.QuoteActivity;
import com.jalvadex.utils.BaseFragment;
import com.jalvadex.view.AppToolbar;
import com.jalvadex.view.LoaderView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's screen parts, played through the app's QuoteActivity (a BaseActivity).
 */
public class ViewsTest extends AppTest {
	private QuoteActivity act;
	private FragmentManager fm;

	@Before
	public void startScreen() {
		act = start(QuoteActivity.class, new Intent());
		fm = act.getSupportFragmentManager();
	}

	/**
	 * Runs the main-looper tasks due within ms milliseconds of simulated time, so slides and
	 * posted redraws finish without real waiting.
	 */
	private static void idle(int ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/* a caller's fragment: titled VIP, sliding out on back */
	public static class Slide extends BaseFragment {
		/**
		 * Sets the inherited title to a string resource, which shows on the action bar while the
		 * fragment is added.
		 */
		public Slide() {
			title = R.string.vip;
		}

		@Override
		public View onCreateView(LayoutInflater inf, ViewGroup c, Bundle b) {
			// v is the inherited view field that Mover focuses and passes to hideKeyboard.
			v = new EditText(getActivity());
			return v;
		}

		/**
		 * Returning true makes a back press wait for the fragment's slide before popping.
		 */
		@Override
		public boolean animate() {
			return true;
		}
	}

	@Test
	public void backWaitsForAnAnimatingFragmentsSlide() {
		// The activity asks for portrait orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		Slide f = new Slide();
		// The last argument puts the transaction on the back stack under the tag, as the entry
		// name shows.
		Utils.replaceFragment(fm, f, 1, "slide", true);
		ShadowLooper.idleMainLooper();
		assertEquals("slide", fm.getBackStackEntryAt(0).getName());
		assertSame(f, fm.findFragmentByTag("slide"));

		// The entry is still there right after back and gone after 500 ms, the time the slide is
		// given.
		act.onBackPressed();
		assertEquals(1, fm.getBackStackEntryCount());
		idle(500);
		assertEquals(0, fm.getBackStackEntryCount());
	}

	@Test
	public void backPopsAtOnceWithoutAnimation() {
		Utils.replaceFragment(fm, new QuoteFragment(), 1, "q", true);
		Utils.replaceFragment(fm, new Fragment(), 1, "plain", true);
		ShadowLooper.idleMainLooper();
		// Neither fragment animates, so each back press pops one entry at once; with the stack
		// empty, the activity is still not finishing.
		act.onBackPressed();
		assertEquals(1, fm.getBackStackEntryCount());
		act.onBackPressed();
		assertEquals(0, fm.getBackStackEntryCount());
		assertFalse(act.isFinishing());
	}

	@Test
	public void fragmentSetsTheTitleAndPutsItBack() {
		Slide f = new Slide();
		// commitNow runs the add at once, so the title is set before the next line reads it.
		fm.beginTransaction().add(f, "slide").commitNow();
		assertEquals("VIP", act.getSupportActionBar().getTitle());
		// Removing the fragment restores the activity's own title.
		fm.beginTransaction().remove(f).commitNow();
		assertEquals("daily dose", act.getSupportActionBar().getTitle());
	}

	/* slides up (down is the back press's) and hides the keyboard once shown */
	public static class Mover extends Slide {
		/**
		 * Static so the test can read what the fragment recorded; the test clears it first.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Override
			public void onResume() {
				super.onResume();
				// The callback runs when the upward slide ends, after the test idles 500 ms.
				moveUp(new Runnable() {
					public void run() {
						calls.add("up");
					}
				});
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				v.requestFocus();
				// Shows the keyboard first so hideKeyboard has something to hide; both states are
				// recorded as strings.
				imm.showSoftInput(v, 0);
				calls.add("shown " + shadowOf(imm).isSoftInputVisible());
				hideKeyboard(v);
				calls.add("hidden " + !shadowOf(imm).isSoftInputVisible());
			}
	}

	@Test
	public void fragmentSlidesRunTheirCallbackAndKeyboardHides() {
		Mover.calls.clear();
		// False keeps this transaction off the back stack.
		Utils.replaceFragment(fm, new Mover(), 1, "slide", false);
		ShadowLooper.idleMainLooper();
		idle(500);
		assertTrue(Mover.calls.contains("up"));
		assertTrue(Mover.calls.contains("shown true") && Mover.calls.contains("hidden true"));
	}

	@Test
	public void coordinatesPromptWhenGpsIsOffAndGiveTheCachedFix() {
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		// GPS is off, but the network provider has a cached fix at latitude 31.78.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.78);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		final List<Location> got = new ArrayList<Location>();
		// The cached fix reaches the listener synchronously, and because GPS is off, a dialog
		// shows the enable_location message.
		act.getCoordinates(lm, LocationManager.NETWORK_PROVIDER, new LocationListener() {
			public void onLocationChanged(Location l) {
				got.add(l);
			}

			public void onStatusChanged(String p, int s, Bundle b) {
			}

			public void onProviderEnabled(String p) {
			}

			public void onProviderDisabled(String p) {
			}
		});
		assertEquals(31.78, got.get(0).getLatitude(), 0);
		assertEquals(act.getString(R.string.enable_location),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void toolbarTabsAndTheUnderlineUnderTheChosenOne() {
		AppToolbar tb = new AppToolbar(act);
		// The id given becomes the tab button's id; "<b>Two</b>" is taken as markup, so the button
		// reads "Two".
		tb.addTab(11, "One", null);
		tb.addTab(12, "<b>Two</b>", null);
		tb.addTab(13, "Three", null);
		act.setContentView(tb);
		ShadowLooper.idleMainLooper();
		// The column sits in the toolbar's last child: its row 0 holds the tab buttons and row 1
		// the underline.
		ViewGroup col = (ViewGroup) ((ViewGroup) tb.getChildAt(tb.getChildCount() - 1)).getChildAt(0);
		LinearLayout tabs = (LinearLayout) col.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals(12, tabs.getChildAt(1).getId());
		assertEquals("Two", ((android.widget.Button) tabs.getChildAt(1)).getText().toString());

		// After the 1000 ms move, the underline has the third tab's width and starts at the sum of
		// the first two widths.
		tb.highlightTab(13);
		idle(1000);
		View under = ((ViewGroup) col.getChildAt(1)).getChildAt(0);
		assertEquals(tabs.getChildAt(2).getWidth(), under.getLayoutParams().width);
		assertEquals(tabs.getChildAt(0).getWidth() + tabs.getChildAt(1).getWidth(), under.getX(), 0);

		// clearTabs empties the same row in place.
		tb.clearTabs();
		assertEquals(0, tabs.getChildCount());
	}

	/* counts the redraws it asks for */
	private static class Loader extends LoaderView {
		int redraws;

		Loader(Context c) {
			super(c);
		}

		/**
		 * Counts redraw requests instead of making them.
		 */
		@Override
		public void invalidate() {
			redraws++;
		}
	}

	@Test
	public void loaderDimsDrawsAndMovesTheCircleUntilDetached() {
		Loader lv = new Loader(act);
		// A 200 by 100 view, so its centre is (100, 50).
		lv.layout(0, 200, 200, 300);
		final List<float[]> drawn = new ArrayList<float[]>();
		Canvas c = new Canvas() {
			@Override
			public void drawARGB(int a, int r, int g, int b) {
				drawn.add(new float[] {a, r, g, b});
			}

			@Override
			public void drawCircle(float x, float y, float rad, Paint p) {
				drawn.add(new float[] {x, y});
			}
		};
		// Each draw dims the view with alpha 150 and then draws one circle: index 1 is the first
		// circle at the centre, and index 3 is the second, 2 px off on each axis.
		lv.onDraw(c);
		lv.onDraw(c);
		// Drawing requests no redraw directly; one is posted and arrives within 40 ms.
		assertEquals(0, lv.redraws);
		assertEquals(150, drawn.get(0)[0], 0);
		assertEquals(100, drawn.get(1)[0], 0);
		assertEquals(50, drawn.get(1)[1], 0);
		assertEquals(2, Math.abs(drawn.get(3)[0] - 100), 0);
		assertEquals(2, Math.abs(drawn.get(3)[1] - 50), 0);
		idle(40);
		int redraws = lv.redraws;
		assertTrue(redraws > 0);

		lv.onDraw(c);
		// After detaching, no further redraws arrive, so the loader's loop has stopped.
		lv.onDetachedFromWindow();
		idle(40);
		assertEquals(redraws, lv.redraws);
	}
}
