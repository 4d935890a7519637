/*
 * Runs the location, places and crash-log calls against the servers StandIn.start brings up,
 * mostly by calling run on the test thread. The Geocoder and ReverseGeocode cases run on their own
 * threads and are awaited through got. Listeners and overrides append results or exceptions to got
 * in arrival order, so an index in got tells which call produced what.
 */
package com.jalvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.os.Bundle;
import android.os.Looper;

import com.cytavex.AppTest;
import com.google.gson.JsonParseException;
import com.jalvadex.api.SaveCrashApi;
import com.jalvadex.location.AutoCompleteApi;
import com.jalvadex.location.Geocoder;
import com.jalvadex.location.GoogleReverseGeolocation;
import com.jalvadex.location.NearbyPlacesApi;
import com.jalvadex.location.PlaceDetailApi;
import com.jalvadex.location.ReverseGeocode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.ByteArrayInputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandIn;

/**
 * The library's calls to Google and the app's site, served here by stubs/.
 */
public class ApisTest extends AppTest {
	private List<Map<String, String>> kept;
	/**
	 * Shared by the inner helpers; each test starts with it empty because JUnit builds a new
	 * instance per test method.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@Before
	public void startStandIn() throws Exception {
		kept = StandIn.start();
	}

	private Callable<Boolean> gotOne() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !got.isEmpty();
			}
		};
	}

	private class Listener implements Geocoder.GeocodeListener, ReverseGeocode.ReverseGeocodeListener {
		public void onLocationsFetched(List<Address> results) {
			// Results must be delivered on the main thread.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			got.add(results);
		}

		public void onStart() {
		}

		public void onError(Exception ex) {
			got.add(ex);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void geocoderWithoutAPlatformGeocoderAsksGoogleByPlaceName() throws Exception {
		// Marks the platform geocoder absent, so Geocoder has to ask Google by place name.
		ShadowGeocoder.setIsPresent(false);
		Geocoder g = new Geocoder(RuntimeEnvironment.getApplication(), new Listener());
		g.setLocation("Jerusalem");
		new Thread(g).start();
		await(gotOne());
		List<Address> al = (List<Address>) got.get(0);
		assertEquals(2, al.size());
		assertEquals("18 Shlomzion HaMalka St, Jerusalem, JM 9414618, Israel", al.get(0).getAddressLine(0));
		assertEquals("IL", al.get(0).getCountryCode());
		assertEquals(31.7806, al.get(0).getLatitude(), 1e-9);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void reverseGeocodeFallsBackToGoogleForTheFourNearest() throws Exception {
		// Robolectric's platform geocoder is present and finds nothing.
		new ReverseGeocode(RuntimeEnvironment.getApplication(), 40.6690, -73.9420, new Listener()).start();
		await(gotOne());
		List<Address> al = (List<Address>) got.get(0);
		assertEquals(4, al.size());
		assertTrue(al.get(0).getAddressLine(0).startsWith("770 Eastern Pkwy"));
		assertEquals("NY", al.get(0).getLocality());
		assertEquals("New York", al.get(0).getAddressLine(2));
	}

	private static class Reverse extends GoogleReverseGeolocation {
		Exception error;
		boolean done;

		protected void onError(Exception e) {
			error = e;
		}

		protected void onDone() {
			done = true;
		}
	}

	@Test
	public void googleReverseGeolocationParsesTheNearestPlaces() {
		Reverse r = new Reverse();
		// fetchFor only sets the query, and run performs it on this thread. The later query by
		// name finds nothing and leaves both the address list empty and the zip null.
		r.fetchFor(31.78, 35.22);
		r.run();
		assertTrue(r.done);
		assertEquals(11, r.getAddresses().size());
		assertEquals("Jerusalem", r.getAddresses().get(0).getAddressLine(1));
		assertEquals("10019", r.getZip());
		r.fetchFor("Atlantis");
		r.run();
		assertEquals(0, r.getAddresses().size());
		assertNull(r.getZip());

		// A fresh instance with no query set makes run end in onError with a NullPointerException,
		// and onDone is not called.
		r = new Reverse();
		r.run();
		assertTrue(r.error instanceof NullPointerException);
		assertFalse(r.done);
	}

	private class AutoComplete extends AutoCompleteApi {
		/**
		 * Every instance is centred on the same fixed point before a keyword is set.
		 */
		AutoComplete(String key, int radius) {
			super(key, radius);
			setLocation(40.67f, -73.94f);
		}

		public void onError(Exception ex) {
			got.add(ex);
		}
	}

	@Test
	public void autoCompleteListsTheMatchingPlacesOrTellsABadSetup() {
		AutoComplete ac = new AutoComplete("KEY", 500);
		ac.setKeyword("Kingston");
		ac.addType("geocode");
		ac.addType("establishment");
		ac.run();
		assertEquals(2, ac.getLocations().size());
		assertEquals("770 Eastern Pkwy, Kings County, NY 11213, United States",
				ac.getLocations().get(0).getName());
		// A null keyword is accepted and returns a longer list, with at least eleven entries.
		ac.setKeyword(null);
		ac.run();
		assertEquals("רחוב טשרניחובסקי 9, כפר סבא, M 4424109, ישראל", ac.getLocations().get(10).getName());
		ac.setKeyword("Nowhere at all");
		ac.run();
		assertEquals(0, ac.getLocations().size());
		// None of the three queries reported an error.
		assertTrue(got.isEmpty());

		// A null key and a negative radius each fail inside run and report through onError, in
		// that order.
		new AutoComplete(null, 500).run();
		new AutoComplete("KEY", -1).run();
		assertTrue(got.get(0) instanceof NullPointerException);
		assertTrue(got.get(1) instanceof InvalidParameterException);
	}

	private class Nearby extends NearbyPlacesApi {
		public void onLocationsFetched(ArrayList<Address> alist) {
			got.add(alist);
		}

		protected void onError(Exception e) {
			got.add(e);
		}

		protected void onDone() {
		}

		/**
		 * Feeds a body straight to the parser without any request, here a reply that is not JSON.
		 */
		void answer(String body) {
			onResponseReceived(new ByteArrayInputStream(body.getBytes()));
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void nearbyPlacesComeNearestFirstWithTheirDetails() {
		NearbyPlacesApi api = new Nearby();
		api.set("KEY", 31.7850, 35.2125);
		api.run();
		// Places come nearest first, and each Address carries the place's fields in its extras;
		// this place has no photo_ref.
		List<Address> al = (List<Address>) got.get(0);
		assertEquals(11, al.size());
		assertEquals("Machane Yehuda Bakery", al.get(0).getAddressLine(0));
		Bundle b = al.get(0).getExtras();
		assertEquals("p2", b.getString("place_id"));
		assertEquals("44 Agripas St, Jerusalem", b.getString("vicinity"));
		assertEquals("bakery", b.getStringArrayList("types").get(0));
		assertNull(b.getString("photo_ref"));
		new Nearby().answer("<html>Over quota</html>");
		assertTrue(got.get(1) instanceof JsonParseException);
	}

	private class Detail extends PlaceDetailApi {
		/**
		 * The lookup runs as soon as the object is built, so each new Detail appends to got before
		 * the next one starts.
		 */
		Detail(String id) {
			set("KEY", id);
			run();
		}

		public void onDetail(Bundle b) {
			got.add(b);
		}

		protected void onError(Exception e) {
			got.add(e);
		}

		protected void onDone() {
		}
	}

	@Test
	public void placeDetailGivesAddressAndPhoneWhenKnown() {
		new Detail("p1");
		new Detail("p4");
		// An unknown id adds nothing to got, neither a detail nor an error, which leaves two
		// entries.
		new Detail("nowhere");
		assertEquals(2, got.size());
		assertEquals("18 Shlomzion HaMalka St, Jerusalem, JM 9414618, Israel",
				((Bundle) got.get(0)).getString("address"));
		assertEquals("+972 2-555-0118", ((Bundle) got.get(0)).getString("phno"));
		// A place without a phone has no phno key at all, rather than an empty one.
		assertFalse(((Bundle) got.get(1)).containsKey("phno"));
	}

	@Test
	public void crashLogIsPosted() {
		int before = kept.size();
		// The log holds an ampersand and spaces, and the test checks that the text arrives
		// unaltered.
		new SaveCrashApi("https://www.site.example/crash", "java.lang.IllegalStateException: x & y").run();
		assertEquals(before + 1, kept.size());
		assertEquals("java.lang.IllegalStateException: x & y", kept.get(before).get("log"));
	}
}
