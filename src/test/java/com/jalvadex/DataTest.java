/*
 * Exercises the library's SQLite wrapper, per-user preferences, user and country JSON parsing,
 * notifications, location fetching, distance maths and logging, each test calling them as an app
 * would against Robolectric's shadows. Message is the row type given to DB, and find's results are
 * read back as Message objects. Loc records the Location callbacks in the order they arrive, so
 * the tests can check both what came and when. The asynchronous query is awaited with the await
 * helper of the AppTest base class.
 */
package com.jalvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;

import com.cytavex.AppTest;
import com.cytavex.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvadex.DB.DB;
import com.jalvadex.DB.DBInfo;
import com.jalvadex.Preference.Preferences;
import com.jalvadex.location.Location;
import com.jalvadex.log.Log;
import com.jalvadex.log.LogHelper;
import com.jalvadex.notification.NotificationHelper;
import com.jalvadex.utils.Country;
import com.jalvadex.utils.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The library's data, notification, location and log calls, as a caller makes them.
 */
public class DataTest extends AppTest {
	/**
	 * One Robolectric application per test instance; DB, Preferences, User, NotificationHelper and
	 * Location all take it as their context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/* a caller's row of the message table */
	private static class Message implements DBInfo {
		/**
		 * Holds only the columns that were given a value, so an update built from ("2nd", null)
		 * changes Text and leaves Date as it was.
		 */
		HashMap<String, String> values = new HashMap<String, String>();

		/**
		 * Null arguments are skipped rather than stored, so the map never holds a null value and
		 * the template new Message(null, null) names no columns.
		 */
		Message(String text, String date) {
			if (text != null)
				values.put(DB.Table.Message.Text.name(), text);
			if (date != null)
				values.put(DB.Table.Message.Date.name(), date);
		}

		public String getTable() {
			return DB.Table.Name.Message;
		}

		public HashMap<String, String> getColumnValuesMap() {
			return values;
		}

		/**
		 * Gives an empty row, not a copy of this one's values.
		 */
		public Message clone() {
			return new Message(null, null);
		}

		/**
		 * A repeated column overwrites the earlier value.
		 */
		public void mapValueOf(String column, String value) {
			values.put(column, value);
		}

		String text() {
			return values.get(DB.Table.Message.Text.name());
		}
	}

	/**
	 * Casts every row, so a DBInfo of any other kind throws ClassCastException.
	 */
	private static List<String> texts(List<DBInfo> rows) {
		List<String> l = new ArrayList<String>();
		for (DBInfo r : rows)
			l.add(((Message) r).text());
		return l;
	}

	@Test
	public void dbStoresFindsUpdatesAndClearsMessages() throws Exception {
		final DB db = new DB(app);
		Message tmpl = new Message(null, null);
		// Inserted out of date order and with "second" first, so the ordered find below must sort,
		// and "second" is the row the _id check expects to be 1.
		db.insert(new Message("second", "2026-02-01"));
		db.insert(new Message("first", "2026-01-01"));
		db.insert(new Message("third", "2026-03-01"));
		// ISO dates compare as text in date order, so "order by Date" gives first, second, third.
		assertEquals(Arrays.asList("first", "second", "third"),
				texts(db.find(tmpl, null, null, "order by Date")));
		// Only 2026-03-01 sorts after 2026-02-15, so the bound selection returns just "third".
		assertEquals(Arrays.asList("third"), texts(db.find(tmpl, "Date>?",
				new String[] {"2026-02-15"}, null)));
		// The three-argument find is given a whole select statement and no arguments; "_id" comes
		// back as a string like every other column.
		assertEquals("1", ((Message) db.find(tmpl, "select * from message where Text='second'",
				null).get(0)).values.get("_id"));

		// The row carries only Text, so the matched row keeps its Date and is found again by it.
		db.update(new Message("2nd", null), "Text=?", new String[] {"second"});
		assertEquals(Arrays.asList("2nd"), texts(db.find(tmpl, "Date=?", new String[] {"2026-02-01"}, null)));

		// Deletes by a literal where clause: of three rows, two stay.
		db.clear(tmpl, "Text='first'");
		assertEquals(2, db.find(tmpl, null, null, null).size());

		final List<Object> got = new ArrayList<Object>();
		// The listener asserts it runs on the main looper, records the query id and row count, and
		// closes the cursor it was handed.
		db.setDBListener(new DB.DBListener() {
			public void onDataFetchedSucessfully(int id, Cursor c) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				got.add(id);
				got.add(c.getCount());
				c.close();
			}
		});
		// The id 7 comes back unchanged in the callback, letting one listener tell queries apart;
		// await polls until the callback has added to got.
		db.rawQueryAsync(7, "select * from message where Text=?", new String[] {"third"});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !got.isEmpty();
			}
		});
		assertEquals(Arrays.<Object>asList(7, 1), got);

		// A null where clause empties the whole table.
		db.clear(tmpl, null);
		assertTrue(db.find(tmpl, null, null, null).isEmpty());
		db.close();
	}

	@Test
	public void preferencesKeepValuesPerUser() {
		// A value set without a user id, committed through its own instance.
		new Preferences(app).set("lang", "he").commit();
		Preferences p = new Preferences(app);
		// Users 7 and 8 keep separate values under the same key, apart from the unscoped "lang".
		p.set("7", "lang", "en");
		p.set("8", "lang", "fr");
		p.commit();
		// A new instance reads back what commit saved; user 9 never set "lang" and gets null.
		p = new Preferences(app);
		assertEquals("he", p.get("lang"));
		assertEquals("en", p.get("7", "lang"));
		assertEquals("fr", p.get("8", "lang"));
		assertNull(p.get("9", "lang"));
	}

	@Test
	public void userParsesLogsInAndOut() {
		// Gson's JsonParser accepts the single-quoted keys and strings here.
		JsonObject o = JsonParser.parseString("{'id':7,'phno':'555-0118','email':'dov@site.example',"
				+ "'fname':'Dov','lname':'Ber','addrs':{'addr1':'18 Shlomzion St','addr2':'Apt 2',"
				+ "'city':'Jerusalem','state':'JM','zip':'9414618'}}").getAsJsonObject();
		User u = User.parse(o);
		assertEquals("Ber", u.getLName());
		u.setAsLoggedIn(app);
		User back = User.getLoggedIn(app);
		// Comparing the Gson forms of the parsed and the stored user checks that every field
		// survives the login round trip.
		assertEquals(new Gson().toJson(u), new Gson().toJson(back));
		assertTrue(new Gson().toJson(back.getAddress()).contains("\"zip\":\"9414618\""));
		// Logging in another user replaces the stored one; new User(8) carries no address.
		new User(8).setAsLoggedIn(app);
		assertNull(User.getLoggedIn(app).getAddress());
		User.clearLoggedIn(app);
		assertNull(User.getLoggedIn(app));

		// With one address key removed, the test expects parse to throw NullPointerException.
		o.getAsJsonObject("addrs").remove("city");
		assertThrows(NullPointerException.class, () -> User.parse(o));
	}

	@Test
	public void countryParsesAllItsKeys() {
		JsonObject o = JsonParser.parseString("{'country_id':'105','country_name':'Israel',"
				+ "'iso_code_2':'IL','iso_code_3':'ISR','flag':'il.png'}").getAsJsonObject();
		Country c = Country.parse(o);
		assertEquals("Israel", c.getName());
		assertEquals("ISR", c.getIsoCode3());
		// Removing flag, which nothing above asserts, still makes parse throw, so parse reads that
		// key too.
		o.remove("flag");
		assertThrows(NullPointerException.class, () -> Country.parse(o));
	}

	@Test
	public void notificationIsPostedUnderItsId() {
		// display posts the notification under the id from setId, which is how the shadow manager
		// looks it up.
		NotificationHelper nh = new NotificationHelper(app);
		nh.setId(42);
		nh.setTitle("Daily dose");
		nh.setText("A new quote");
		nh.setBigText("A new quote is waiting for you.");
		nh.setSmallIcon(R.drawable.ic_launcher);
		nh.setColor(0xff2196f3);
		nh.setIntent(new Intent(Intent.ACTION_VIEW));
		ArrayList<NotificationHelper.NotificationAction> actions = new ArrayList<NotificationHelper.NotificationAction>();
		actions.add(new NotificationHelper.NotificationAction(R.drawable.heb_bh, "Open", app,
				new Intent(Intent.ACTION_VIEW)));
		nh.setActions(actions);
		nh.display();
		ShadowNotificationManager nm = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification n = nm.getNotification(42);
		assertEquals("Daily dose", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A new quote", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("A new quote is waiting for you.",
				n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals("Open", n.actions[0].title);
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		assertEquals(0xff2196f3, n.color);
		// contentIntent is a PendingIntent; its shadow gives back the intent it wraps.
		assertEquals(Intent.ACTION_VIEW, shadowOf(n.contentIntent).getSavedIntent().getAction());
		// A helper given only an id still ends up with ic_launcher as its small icon.
		nh = new NotificationHelper(app);
		nh.setId(43);
		nh.display();
		assertEquals(R.drawable.ic_launcher, nm.getNotification(43).getSmallIcon().getResId());
	}

	/* a caller's Location, recording what it is told */
	private class Loc extends Location {
		/**
		 * Each callback appends here, in call order: a Location for a fix, a String for a provider
		 * that is off, or "timeout".
		 */
		final List<Object> got = new ArrayList<Object>();

		Loc() {
			super(app);
		}

		public void onLocationFetched(android.location.Location l) {
			got.add(l);
		}

		public void onProviderOff(String provider) {
			got.add(provider);
		}

		public void onTimeOut() {
			got.add("timeout");
		}
	}

	/**
	 * Only latitude is set, because that is all the assertions read.
	 */
	private static android.location.Location fix(String provider, double lat) {
		android.location.Location l = new android.location.Location(provider);
		l.setLatitude(lat);
		return l;
	}

	@Test
	public void locationTakesCachedFixesInOrderThenALiveOne() throws Exception {
		// Both location permissions are granted; the provider-off test below grants none.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// fetch delivers the cached GPS fix at once, with no looper idling.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 2));
		Loc loc = new Loc();
		loc.fetch();
		assertEquals(2, ((android.location.Location) loc.got.get(0)).getLatitude(), 0);
		// With cached fixes from both providers, the second fetch delivers the network one
		// (latitude 1).
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 1));
		loc.fetch();
		assertEquals(1, ((android.location.Location) loc.got.get(1)).getLatitude(), 0);

		loc = new Loc();
		// With these flags and the network provider on, fetch passes over the cached network fix
		// and registers one live listener.
		loc.init(false, false, true, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		loc.fetch();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		// Only the first live fix, latitude 3, is delivered; the listener is then removed, so
		// latitude 4 reaches nobody.
		shadowOf(lm).simulateLocation(fix("network", 3));
		ShadowLooper.idleMainLooper();
		shadowOf(lm).simulateLocation(fix("network", 4));
		ShadowLooper.idleMainLooper();
		assertEquals(1, loc.got.size());
		assertEquals(3, ((android.location.Location) loc.got.get(0)).getLatitude(), 0);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		loc = new Loc();
		loc.init(false, false, false, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		loc.fetch();
		// unRegister removes the listener at once; the sleep gives a pending timeout or fix time
		// to arrive, and the empty list shows that neither does.
		loc.unRegister();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		Thread.sleep(10200);
		assertTrue(loc.got.isEmpty());
	}

	@Test
	public void locationWithItsProviderOffSaysSo() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the network provider off, fetch calls onProviderOff with its name and shows no
		// dialog.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Loc loc = new Loc();
		loc.init(false, false, true, false);
		loc.fetch();
		assertEquals(Arrays.<Object>asList(LocationManager.NETWORK_PROVIDER), loc.got);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		loc = new Loc();
		loc.init(false, false, false, true);
		// With GPS off and a message set, fetch shows that message in a dialog as well as calling
		// onProviderOff.
		loc.setEnableGpsMessage("Turn on GPS");
		loc.fetch();
		assertEquals(Arrays.<Object>asList(LocationManager.GPS_PROVIDER), loc.got);
		assertEquals("Turn on GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void distancesAndMidpoints() {
		// One degree of latitude along a meridian in each unit letter; the results differ only by
		// a unit factor, and equal points give 0.
		assertEquals(69.09, Location.distance(0, 0, 1, 0, 'X'), 0.01);
		assertEquals(111.19, Location.distance(0, 0, 1, 0, 'K'), 0.01);
		assertEquals(60.0, Location.distance(0, 0, 1, 0, 'N'), 0.01);
		assertEquals(111189, Location.distance(0, 0, 1, 0, 'M'), 1);
		assertEquals(0, Location.distance(31.76, 35.21, 31.76, 35.21, 'K'), 0);
		// Two equator points 90 degrees of longitude apart meet at latitude 0, longitude 45.
		double[] mid = Location.getMidPoint(0, 0, 0, 90);
		assertEquals(0, mid[0], 1e-9);
		assertEquals(45, mid[1], 1e-9);
		// 22.5 is halfway between the first pair's midpoint, 45, and the third point, 0.
		assertEquals(22.5, Location.getMidPoint(0, 0, 0, 90, 0, 0)[1], 1e-9);
	}

	@Test
	public void logWritesWhileEnabledAndLogHelperFollowsIt() {
		// Counts calls to logValue, to show getLog skips it while logging is off.
		final int[] asked = {0};
		LogHelper h = new LogHelper() {
			public String logValue() {
				asked[0]++;
				return "state";
			}
		};
		// enabled follows whether tag "jalvadex" is loggable, as the second half shows.
		assertTrue(Log.enabled());
		Log.i("hello");
		// Log.ex makes the second entry under the tag and attaches the throwable to it.
		Log.ex(new IllegalStateException("boom"));
		assertEquals("state", h.getLog());
		assertEquals(2, ShadowLog.getLogsForTag("jalvadex").size());
		assertEquals("boom", ShadowLog.getLogsForTag("jalvadex").get(1).throwable.getMessage());

		// Only ASSERT level is loggable now, so enabled turns false.
		ShadowLog.setLoggable("jalvadex", android.util.Log.ASSERT);
		assertFalse(Log.enabled());
		Log.i("quiet");
		// With logging off, getLog returns null without calling logValue, so asked stays at 1 and
		// Log.i adds no entry.
		assertNull(h.getLog());
		assertEquals(1, asked[0]);
		assertEquals(2, ShadowLog.getLogsForTag("jalvadex").size());
	}
}
