/*
 * Holds a country's id, name, two ISO codes and flag; parse builds one from a JSON object.
 */
package com.jalvadex.utils;

import com.cytavex.api.Tag;
import com.google.gson.JsonObject;

public class Country implements Tag {
	private String cid,name,iso2,iso3, flag;

	public Country(String id, String name){
		this.cid=id;
		this.name=name;
	}
	
	public void setIsoCode2(String s){
		iso2=s;
	}
	
	public void setIsoCode3(String s){
		iso3=s;
	}
	
	public void setFlag(String flag){
		this.flag=flag;
	}
	
	public String getId() {
		return cid;
	}

	public String getName() {
		return name;
	}
	
	public String getIsoCode2(){
		return iso2;
	}
	
	public String getIsoCode3(){
		return iso3;
	}
	
	public String getFlag(){
		return flag;
	}
	
	/**
	 * All five keys must be present with non-null values. A missing key makes obj.get return null
	 * and throws NullPointerException.
	 */
	public static Country parse(JsonObject obj){
		Country c=new Country(
				obj.get("country_id").getAsString(),
				obj.get("country_name").getAsString());
		c.setIsoCode2(obj.get("iso_code_2").getAsString());
		c.setIsoCode3(obj.get("iso_code_3").getAsString());
		c.setFlag(obj.get("flag").getAsString());
		return c;
	}
}
