package com.jalvadex.utils;

import com.cytavex.api.Tag;
import com.google.gson.JsonObject;

/**
 * A user's postal address. The fields carry the JSON key names, so the JSON that Gson writes of it
 * parses back through parse.
 */
public class Address implements Tag {
	private String addr1, addr2, city, state, zip;

	/**
	 * Every key must be present and non-null, or parsing throws.
	 */
	public static Address parse(JsonObject obj) {
		Address a = new Address();
		a.addr1 = obj.get(Addr1).getAsString();
		a.addr2 = obj.get(Addr2).getAsString();
		a.city = obj.get(City).getAsString();
		a.state = obj.get(State).getAsString();
		a.zip = obj.get(Zip).getAsString();
		return a;
	}
}
