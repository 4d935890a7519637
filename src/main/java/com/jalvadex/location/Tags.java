/*
 * Holds shared string keys naming JSON fields for routes, legs, steps, start and end locations,
 * addresses, duration, distance and status.
 */
package com.jalvadex.location;

public interface Tags {
	public static final String Legs = "legs";
	public static final String Routes = "routes";
	/**
	 * Interface fields are implicitly public static final, just like the two declared explicitly
	 * above.
	 */
	String StartLoc = "start_location";
	String EndLoc = "end_location";
	String Lon = "lng";
	String Lat = "lat";
	String StartAddr = "start_address";
	String EndAddr = "end_address";
	String Duration = "duration";
	String Value = "value";
	String Text = "text";
	String Summary = "summary";
	String Status = "status";
	String Steps = "steps";
	String Distance = "distance";
}
