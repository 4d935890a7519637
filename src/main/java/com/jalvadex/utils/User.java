/*
 * Holds a user's profile and keeps the logged-in user in preferences under the key cuser.
 * setAsLoggedIn writes the whole object as Gson JSON. getLoggedIn reads it back and rebuilds the
 * address with Address.parse. clearLoggedIn passes null for that key, and getLoggedIn returns null
 * whenever the stored value reads back as null.
 */
package com.jalvadex.utils;

import android.content.Context;

import com.cytavex.api.Tag;
import com.jalvadex.Preference.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class User implements Tag {
	private int id;
	private String uname, fname, lname, email,phno;
	public static final int AdminUserId=0;
	private static final String CUSER = "cuser";
	// serialized by Gson under this name and read back as "a" in getLoggedIn
	private Address a;
	
	public User(int id){
		this.id=id;
	}
	
	public void setUName(String name){
		this.uname=name;
	}
	
	public void setFName(String name){
		this.fname=name;
	}

	public void setLName(String name){
		this.lname=name;
	}

	public void setEmail(String email){
		this.email=email;
	}
	
	public void setPhoneNo(String phno){
		this.phno=phno;
	}
	
	public void setAddress(Address a){
		this.a=a;
	}
	
	public int getId() {
		return id;
	}

	public String getUName(){
		return uname;
	}
	
	public String getFName(){
		return fname;
	}
	
	public String getLName(){
		return lname;
	}
	
	public String getEmail(){
		return email;
	}
	
	public String getPhNo(){
		return phno;
	}
	
	public Address getAddress(){
		return a;
	}
	
	public void setAsLoggedIn(Context ctx){
		Preferences pref=new Preferences(ctx);
		pref.set(CUSER, new Gson().toJson(this));
		pref.commit();
	}
	
	/**
	 * Reads the server's field names, which differ from the stored ones. uname is not read and
	 * stays null, and a missing key throws NullPointerException.
	 */
	public static User parse(JsonObject obj) {
		User u=new User(obj.get("id").getAsInt());
		u.setPhoneNo(obj.get("phno").getAsString());
		u.setEmail(obj.get("email").getAsString());
		u.setFName(obj.get("fname").getAsString());
		u.setLName(obj.get("lname").getAsString());
		u.setAddress(Address.parse(obj.get("addrs").getAsJsonObject()));
		return u;
	}
	
	public static User getLoggedIn(Context ctx){
		String su=new Preferences(ctx).get(CUSER);
		User u=null;
		
		if(su!=null){
			u=new Gson().fromJson(su, User.class);
			
			//get address
			JsonObject o=new JsonParser().parse(su).getAsJsonObject();
			// Gson leaves a null address out, so a user saved without one has no "a".
			if(o.has("a")){
				JsonObject ao=o.get("a").getAsJsonObject();
				u.setAddress(Address.parse(ao));
			}
		}
		return u;
	}
	
	public static void clearLoggedIn(Context ctx){
		Preferences pref=new Preferences(ctx);
		pref.set(CUSER, null);
		pref.commit();
	}
}
