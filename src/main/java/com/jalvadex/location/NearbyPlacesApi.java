package com.jalvadex.location;

import android.location.Address;
import android.os.Bundle;

import com.jalvadex.api.BasicApi;
import com.jalvadex.log.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * A api call to google places nearby api call</br>
 * By default, all places near by the given coordinates will be returned</br>
 */
public abstract class NearbyPlacesApi extends BasicApi implements Runnable {
	/**
	 * Base URL; set() appends coordinates, ranking, types and key after "location=".
	 */
	public static final String Url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=";
	/**
	 * URL to call
	 */
	private String url;

	/**
	 * Sets up the call to googles nearby api
	 * 
	 * @param key
	 *            Google Places API Key obtained from google
	 * @param lat
	 *            The latitude of location for which you want places
	 * @param lon
	 *            The longitude of location for which you want places
	 */
	public void set(String key, double lat, double lon) {
		// Must be called before run(), which dereferences url. Results are ranked by distance, and
		// the types are joined with "|".
		url = Url + lat + "," + lon
				+ "&rankby=distance&types=bar|beauty_salon|book_store|cafe"
				+ "|car_dealer|clothing_store|convenience_store|dentist|electronics_store|florist|furniture_store|grocery_or_supermarket"
				+ "|gym|hair_care|hardware_store|home_goods_store|insurance_agency|jewelry_store|lawyer|pet_store|pharmacy"
				+ "|real_estate_agency|restaurant|shoe_store|travel_agency|spa|store|food|doctor&key=" + key;
	}

	@Override
	public void run() {
		// the API key is masked before logging
		Log.i(url.replaceAll("key=[^&]*", "key=***"));
		callUrl(url);
	}

	@Override
	protected void onResponseReceived(InputStream is) {
		// Any missing required field or type mismatch throws and drops the whole batch:
		// onLocationsFetched() is not called and the exception goes to onError().
		try {
			String res = getString(is);
			JsonObject mObj = new JsonParser().parse(res).getAsJsonObject();
			JsonArray rArr = mObj.get("results").getAsJsonArray();
			int raSize = rArr.size();
			ArrayList<Address> alist = new ArrayList<Address>();
			for (int i = 0; i < raSize; i++) {
				Address a = new Address(null);
				Bundle b = new Bundle();
				JsonObject rObj = rArr.get(i).getAsJsonObject();
				// Required per result: geometry.location lat/lng, icon, id, place_id, vicinity and
				// name; one result lacking any of them discards all results.
				double lat = rObj.get("geometry").getAsJsonObject().get("location").getAsJsonObject().get("lat").getAsDouble();
				double lon = rObj.get("geometry").getAsJsonObject().get("location").getAsJsonObject().get("lng").getAsDouble();
				a.setLatitude(lat);
				a.setLongitude(lon);
				b.putString("icon", rObj.get("icon").getAsString());
				b.putString("id", rObj.get("id").getAsString());
				b.putString("place_id", rObj.get("place_id").getAsString());
				b.putString("vicinity", rObj.get("vicinity").getAsString());
				// Optional keys: "photo_ref" and "types" are absent from the extras when the
				// result has no such field. Only the first photo's reference is kept.
				if (rObj.has("photos")) {
					b.putString("photo_ref", rObj.get("photos").getAsJsonArray().get(0).getAsJsonObject().get("photo_reference").getAsString());
				}
				if (rObj.has("types")) {
					JsonArray types = rObj.get("types").getAsJsonArray();
					ArrayList<String> tl = new ArrayList<String>();
					int ts = types.size();
					for (int j = 0; j < ts; j++) {
						tl.add(types.get(j).getAsString());
					}
					b.putStringArrayList("types", tl);
				}
				a.setAddressLine(0, rObj.get("name").getAsString());
				a.setExtras(b);
				alist.add(a);
			}
			// An empty "results" array still calls back, with an empty list.
			onLocationsFetched(alist);
		} catch (Exception e) {
			onError(e);
		}
	}

	/**
	 * On Locations Fetched.
	 * 
	 * @param alist
	 *            Array List containing the address with the place name set as
	 *            the first address line. Call {@link Address#getExtras()} with
	 *            proper key to get various places details</br>
	 *            String icon = the icon url received</br>
	 *            String id = place id</br>
	 *            String place_id = place id</br>
	 *            String vicinity = String describing the location.this may
	 *            contain the place name, street name, area name , etc</br>
	 *            String photo_ref = A reference to the first photo in the place
	 *            photo array</br>
	 *            ArrayList<String> types= Types of service the place belongs to
	 *            it may be restaurant,grocery_or_supermaket...</br>
	 */
	public abstract void onLocationsFetched(ArrayList<Address> alist);
}
