/*
 * Collects string keys as interface constants. Each value is a lowercase field name, such as
 * "email" for Email or "country_id" for CountryId, so code can name fields through these constants
 * instead of repeating literals.
 */
package com.cytavex.api;

public interface Tag {

	public static final String Id = "id";
	public static final String Type = "type";
	public static final String Name = "name";
	/**
	 * Message and Msg below both hold "msg", so either constant reads or writes the same field.
	 */
	public static final String Message = "msg";
	public static final String Status = "status";
	public static final String Success = "success";
	public static final String FName = "fname";
	public static final String LName = "lname";
	public static final String Addr1 = "addr1";
	public static final String Addr2 = "addr2";
	public static final String State = "state";
	public static final String City = "city";
	public static final String Zip = "zip";
	public static final String CountryId = "country_id";
	public static final String CountryName = "country_name";
	public static final String Owner = "owner";
	public static final String IsoCode3 = "iso_code_3";
	public static final String PhNo = "phno";
	public static final String Lat = "lat";
	public static final String Lon = "lon";
	public static final String Description = "description";
	public static final String Price = "price";
	public static final String Dist = "dist";
	public static final String Msg = "msg";
	public static final String Error = "error";
	public static final String SQans = "sqans";
	public static final String SQid = "sqid";
	public static final String QuesId = "question_id";
	public static final String GcmId = "gcmid";
	public static final String IsoCode2 = "iso_code_2";
	public static final String Img = "img";
	public static final String Rating = "rating";
	public static final String Priority = "priority";
	public static final String Flag = "flag";
	public static final String UserStr = "user";
	public static final String Addrs = "addrs";
	/**
	 * Desc ("desc") and Description ("description") are distinct keys, unlike Message and Msg.
	 */
	public static final String Desc = "desc";
	public static final String Email = "email";
	public static final String Passwd = "passwd";
	public static final String Tmp = "tmp";
	public static final String PID = "pid";
	public static final String CID = "cid";
	public static final String UID = "uid";
	public static final String PName = "pname";
	/**
	 * To, From and Text hold the same values as the part names "to", "from" and "text" that
	 * SendMailApi posts as literals.
	 */
	public static final String To="to";
	public static final String From="from";
	public static final String Text="text";
	public static final String Group = "group";
}
