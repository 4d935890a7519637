/*
 * Queries the Google Places Autocomplete web service for predictions near a coordinate and keeps
 * each prediction's description. A caller sets the location, optionally a keyword and types, then
 * calls run, which builds the request URL and reads the whole response; parseResponse then fills
 * the list returned by getLocations. Every failure, including a missing key or location or a
 * negative radius, goes to the subclass's onError instead of being thrown.
 */
package com.jalvadex.location;

import android.graphics.PointF;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public abstract class AutoCompleteApi implements Runnable {
	
	//request url
	public static final String Url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?";
	
	//api key
	private String key;
	//the user's coordinates
	private PointF loc;
	//final radius to search
	private int rad = -1;
	//search API keyword
	private String keyword;
	//the types of results
	private ArrayList<String> types = new ArrayList<String>();
	//the generated list of results
	private ArrayList<AutoCompleteLocation> locs = new ArrayList<AutoCompleteLocation>();

	/**
	 * The radius is stored as given; a negative value is only rejected when run executes.
	 */
	public AutoCompleteApi(String key, int radius) {
		this.key = key;
		rad = radius;
	}

	/**
	 * PointF keeps latitude in x and longitude in y, the order in which run writes them into the
	 * location parameter.
	 */
	public void setLocation(final float lat,final float lon) {
		loc = new PointF(lat, lon);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Duplicates are ignored so each type appears once in the types parameter.
	 */
	public void addType(String type) {
		if(!types.contains(type)) {
			types.add(type);
		}
	}

	@Override
	public void run() {
		try {
			// These checks sit inside the try so that they reach onError rather than the caller.
			if(key == null || loc == null) {
				throw new NullPointerException("Key or location is null");
			}
			if(rad < 0) {
				throw new InvalidParameterException("Radius cannot be less than 0");
			}
			// Example: types "a" and "b" build "|a|b", substring(1) drops the leading bar, giving
			// "(a|b)"; with no types the parameter is left out.
			String type = "";
			//separate multiple types by the | sign
			for(String t : types) {
				type += "|"+t;
			}
			if(type.length() > 0) {
				type = "("+type.substring(1)+")";
			} else {
				type = null;
			}
			// Cleared before the request, so a failed request leaves getLocations empty rather
			// than holding old results.
			locs.clear();
			// Only the keyword is URL-encoded; the key and the type string are appended as they
			// are.
			String url = Url+ "key=" + key + "&location=" + loc.x + "," + loc.y + "&radius=" + rad + "&sensor=true"+ (keyword==null ? "" : "&input="+URLEncoder.encode(keyword,"utf-8")) + (type==null ? "" : "&types=" + type);
			//keep the api key out of the log
			Log.i("Nearloc", url.replace("key=" + key, "key=***"));
			//open the URL stream and read it all
			InputStream is = new URL(url).openStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while(true) {
				int len = is.read(buf);
				if(len == -1) {
					break;
				}
				res.write(buf,0,len);
			}
			is.close();
			parseResponse(res.toString("UTF-8"));
		} catch(Exception e) {
			onError(e);
		}
	}

	private void parseResponse(String res) {
		try {
			JsonParser p = new JsonParser();
			JsonElement ele = p.parse(res);
			// Predictions are only read when status is "OK"; any other status leaves the list
			// empty without calling onError.
			if(ele.getAsJsonObject().get("status").getAsString().equals("OK")) {
				JsonArray rarr = ele.getAsJsonObject().get("predictions").getAsJsonArray();
				final int rsize = rarr.size();
				for(int i=0;i<rsize;++i) {
					JsonObject rObj = rarr.get(i).getAsJsonObject();
					AutoCompleteLocation loc = new AutoCompleteLocation();
					loc.setName(rObj.get("description").getAsString());
					locs.add(loc);
				}
			}
		} catch(Exception e) {
			onError(e);
		}
	}
	
	public ArrayList<AutoCompleteLocation> getLocations() {
		// Returns the internal list itself, which the next run clears and refills.
		return locs;
	}
	
	public abstract void onError(Exception ex);
	
	public class AutoCompleteLocation {
		private String name = null;
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	}

}
