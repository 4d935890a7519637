package com.jalvadex.location;

import android.os.Bundle;

import com.jalvadex.api.BasicApi;
import com.jalvadex.log.Log;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;

/**
 * An api call to get place details from google place api.
 */
public abstract class PlaceDetailApi extends BasicApi implements Runnable {

	public static final String Url = "https://maps.googleapis.com/maps/api/place/details/json?key=";

	/**
	 * the string url
	 */
	private String url;

	/**
	 * A method to get place details from place id and API obtained from google
	 * 
	 * @param api
	 *            the api key
	 * @param placeId
	 *            the place ID of that location
	 */
	public void set(String api, String placeId) {
		// set() must be called before run(); placeId follows the key.
		url = Url + api + "&placeid=" + placeId;
	}

	@Override
	public void run() {
		// the API key is masked before logging
		Log.i(url.replaceAll("key=[^&]*", "key=***"));
		callUrl(url);
	}

	@Override
	protected void onResponseReceived(InputStream is) {
		try {
			String res = getString(is);
			JsonObject mObj = new JsonParser().parse(res).getAsJsonObject();
			// Without a "result" object neither onDetail() nor onError() is called.
			if (mObj.has("result")) {
				JsonObject rObj = mObj.get("result").getAsJsonObject();
				Bundle b = new Bundle();
				// formatted_address is required, and its absence goes to onError(); "phno" is
				// added only when present.
				b.putString("address", rObj.get("formatted_address").getAsString());
				if (rObj.has("international_phone_number")) {
					b.putString("phno", rObj.get("international_phone_number").getAsString());
				}
				onDetail(b);
			}
		} catch (Exception e) {
			onError(e);
		}
	}

	/**
	 * On Place details obtained from api.</br>
	 * </br>
	 * String address : The formatted address of the place e.g Street, Place,
	 * ..</br>
	 * and if the place has number to be called</br>
	 * String phno : Phone number get international call
	 * 
	 * @param b
	 *            The Bundle contaning data mentioned above
	 */
	public abstract void onDetail(Bundle b);
}
