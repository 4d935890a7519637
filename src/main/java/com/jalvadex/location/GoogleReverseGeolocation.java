/*
 * Looks up addresses through the Google Geocoding web service, either from free text or from a
 * latitude/longitude pair, and turns each usable result into an android.location.Address. A caller
 * first calls one of the fetchFor overloads, which sets the search mode and clears earlier
 * addresses, then run, which appends the address or latlng parameter and hands the URL to the
 * inherited callUrl. onResponseReceived parses the JSON results, filling the address list and the
 * state, country and postal-code fields the getters expose; failures go to onError.
 */
package com.jalvadex.location;

import android.location.Address;

import com.jalvadex.api.BasicApi;
import com.jalvadex.log.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Class:			Reverse Geolocation Fetcher
 * ----------------
 * Description:		Gets reverse geolocation from the coordinates based on the 
 * 					Google Maps API.
 *
 */
public abstract class GoogleReverseGeolocation extends BasicApi implements Runnable {

	//a builtin enum for the types of search, either by
	//location text or by geographic coordinates
	enum Type {
		Address,
		Coordinates
	}

	private static final String StreetAddress = "street_address";
	
	private static final String FormattedAddress = "formatted_address";
	private static final String PostalCode = "postal_code";
	private static final String Results = "results";
	private static final String Status = "status";
	private static final String Geometry = "geometry";
	private static final String Location = "location";
	private static final String Latitude = "lat";
	private static final String Longitude = "lng";
	private static final String Types = "types";
	private static final String Route = "route";
	private static final String Political = "political";
	private static final String SubLocality = "sublocality";
	private static final String Components = "address_components";
	private static final String State = "administrative_area_level_1";
	private static final String City = "administrative_area_level_2";
	private static final String Country = "country";
	private static final String ShortName = "short_name";
	private static final String LongName = "long_name";
	
	private static final String URL = "https://maps.google.com/maps/api/geocode/json?[type]=[lat],[lon]&sensor=true";
	
	/**
	 * Only read in Coordinates mode, after fetchFor(double, double) has set them.
	 */
	private double lat = 0;
	private double lon = 0;
	private String stateCode;
	private String countryCode;
	private String stateName;
	private String zip;
	
	/**
	 * Only read in Address mode, after fetchFor(String) has set it.
	 */
	private String loc;
	//stores the type of search
	private Type type;
	//the list of parsed addresses
	private ArrayList<Address> addrs = new ArrayList<Address>();
	
	/**
	 * Prepares a fetch based on latitude/longitude
	 * @param lat the latitude
	 * @param lon the longitude
	 */
	public void fetchFor(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
		this.type = Type.Coordinates;
		// Clearing here keeps results of an earlier lookup from mixing with the next one.
		addrs.clear();
	}
	
	/**
	 * Prepares fetch based on address or neighborhood
	 * @param loc the address of the location
	 */
	public void fetchFor(String loc) {
		this.type = Type.Address;
		this.loc = loc;
		addrs.clear();
	}	
	
	public String getStateCode() {
		return stateCode;
	}
	
	public String getCountryCode() {
		return countryCode;
	}
	
	public String getStateName() {
		return stateName;
	}
	
	public String getZip() {
		return zip;
	}
	
	public ArrayList<Address> getAddresses() {
		return addrs;
	}

	@Override
	public void run() {
		try {
			String url = URL;
			// A fetchFor overload must be called first, since type starts unset; the resulting
			// exception would go to onError.
			if(type.equals(Type.Address)) {
				// Free text is UTF-8 encoded; coordinates are written with Java's default double
				// formatting.
				url += "&address=" + URLEncoder.encode(loc,"utf-8");
			} else {
				url += "&latlng=" + lat + "," + lon;
			}
			Log.i(url);
			callUrl(url); //call the URL
		} catch(Exception e) {
			onError(e);
		}
	}

	//when the HTTP request to Google Geocoder API was successful,
	//we should receive a response, and start processing it
	@Override
	public void onResponseReceived(InputStream res) {
		try {
			// Reset so values from an earlier response don't survive when this response lacks
			// those components.
			stateCode = null;
			countryCode = null;
			stateName = null;
			zip = null;
			final String sres = getString(res);
			JsonParser parser = new JsonParser();
			// Only the results array is read; if it is missing, the exception goes to onError.
			JsonArray jArrResults = parser.parse(sres).getAsJsonObject().get(Results).getAsJsonArray();
			final int rsize = jArrResults.size();
			for(int i=0;i<rsize;++i) {
				boolean parse = false;
				JsonObject jObjResult = jArrResults.get(i).getAsJsonObject();
				final JsonArray jArrTypes = jObjResult.get(Types).getAsJsonArray();
				final int tsize = jArrTypes.size();
				Address address = null;
				// Results without a formatted_address produce no Address and are skipped.
				if(jObjResult.has(FormattedAddress)) {
					String addr = jObjResult.get(FormattedAddress).getAsString();
					address = new Address(Locale.ENGLISH);
					address.setAddressLine(0,addr);
				}
				if(address != null) {
					// Stops at the first qualifying type. Example: types ["locality","political"]
					// qualify through political, while ["postal_code"] alone does not, so that
					// result is dropped.
					for(int j=0;j<tsize;++j) {
						final String type = jArrTypes.get(j).getAsString();
						if(parse) {
							break;
						}
						if(type.equals(SubLocality) || type.equals(Country) || type.equals(StreetAddress) || type.equals(Political) || type.equals(Route)) {
							parse = true;
						}
					}
					
					if(parse) {
						final JsonArray jArrAddrComp = jObjResult.get(Components).getAsJsonArray();
						final int addrCompSize = jArrAddrComp.size();
						// A component may carry several types, and each match overwrites the
						// shared fields, so with several results the last matching component wins
						// for stateCode, countryCode, stateName and zip.
						for(int k=0;k<addrCompSize;++k) {
							final JsonObject jAddrCompObj = jArrAddrComp.get(k).getAsJsonObject();
							final JsonArray addrCompTypes = jAddrCompObj.get(Types).getAsJsonArray();
							final int addrCompTypesSize = addrCompTypes.size();
							for(int l=0;l<addrCompTypesSize;++l) {
								final String addrCompType = addrCompTypes.get(l).getAsString();
								if(addrCompType.equals(State)) {
									stateCode = jAddrCompObj.get(ShortName).getAsString();
									stateName = jAddrCompObj.get(LongName).getAsString();
									address.setLocality(stateCode);
									address.setAddressLine(2, stateName);
								} else if(addrCompType.equals(Country)) {
									countryCode = jAddrCompObj.get(ShortName).getAsString();
									address.setCountryCode(countryCode);
									address.setCountryName(jAddrCompObj.get(LongName).getAsString());
								} else if(addrCompType.equals(City)) {
									address.setAddressLine(1, jAddrCompObj.get(LongName).getAsString());
								} else if(addrCompType.equals(PostalCode)) {
									// The postal code is kept only in the zip field, not on the
									// Address.
									zip = jAddrCompObj.get(LongName).getAsString();
								}
							}
						}
						// Geometry is optional; without it the Address gets no latitude or
						// longitude.
						if(jObjResult.has(Geometry)) {
							final JsonObject locObj = jObjResult.get(Geometry).getAsJsonObject().get(Location).getAsJsonObject();
							address.setLatitude(locObj.get(Latitude).getAsDouble());
							address.setLongitude(locObj.get(Longitude).getAsDouble());
						}
						if(!alreadyAdded(address)) {
							addrs.add(address);
						}
					}
				}
			}
		} catch(Exception e) {
			// Addresses parsed before the failure stay in the list.
			Log.ex(e);
			onError(e);
		}
	}
	
	private boolean alreadyAdded(Address address) {
		for(Address other : addrs) {
			if(same(other.getAddressLine(0), address.getAddressLine(0))
				&& same(other.getAddressLine(1), address.getAddressLine(1))
				&& same(other.getAddressLine(2), address.getAddressLine(2))
				&& same(other.getLocality(), address.getLocality())
				&& same(other.getCountryCode(), address.getCountryCode())) {
				return true;
			}
		}
		return false;
	}
	
	//null-safe string comparison, as not every result has all address parts
	private static boolean same(String first, String second) {
		// Two nulls count as equal; null against a non-null value does not.
		return first == null ? second == null : first.equals(second);
	}
	
}
