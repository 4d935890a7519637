package com.jalvadex.location;

import android.content.Context;
import android.location.Address;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries the platform geocoder first and falls back to GoogleReverseGeolocation. Results are posted
 * to the handler created in the constructor.
 */
public class Geocoder implements Runnable {
	
	private static final int MaxResults = 4;
	
	private String loc = null;
	private GeocodeListener listener;
	private GoogleReverseGeolocation gRev;
	private android.location.Geocoder gc;
	private Handler h;
	

	public Geocoder(Context ctx,GeocodeListener glist) {
		gc = new android.location.Geocoder(ctx);
		// Bound to the looper of the constructing thread, so construction needs a thread with a
		// Looper. All listener callbacks run there.
		h = new Handler();
		gRev = new GoogleReverseGeolocation() {
			@Override
			protected void onError(final Exception e) {
				if(listener != null) {
					h.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(e);
						}
					});
				}
			}
			
			@Override
			protected void onDone() {
				if(listener != null) {
					h.post(new Runnable() {
						@Override
						public void run() {
							ArrayList<Address> allist = getAddresses();
							// Trims the fallback results so both paths return at most MaxResults;
							// six addresses give the first four.
							if(allist.size() > MaxResults) {
								ArrayList<Address> nal = new ArrayList<Address>();
								for(int i=0;i<MaxResults;++i) {
									nal.add(allist.get(i));
								}
								listener.onLocationsFetched(nal);
							} else {
								listener.onLocationsFetched(allist);
							}
						}
					});
				}
			}
		};
		// Assigned after gRev is built; its callbacks read the field when they run, so they see
		// this listener.
		listener = glist;
	}
	
	public void setLocation(String loc) {
		this.loc = loc;
	}
	

	@Override
	public void run() {
		try {
			//we only use the Android geocoder above API level 8
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				//makes sure the android geocoder is present in the system
				if(android.location.Geocoder.isPresent()) {
					List<Address> al = gc.getFromLocationName(loc,MaxResults);
					// An empty result, like any exception below, falls back to the Google request.
					if(!al.isEmpty()) {
						if(listener != null) {
							h.post(new Runnable() {
								@Override
								public void run() {
									listener.onLocationsFetched(al);
								}
							});
						}
					} else {
						//if there are no results, fetch from google
						fetchFromGoogle();
					}
				} else {
					//fetch from google if android geocoder is not present
					fetchFromGoogle();
				}
			} else {
				//fetch from google on API level 8 and below
				fetchFromGoogle();
			}
		} catch(Exception e) {
			//if we get any exception fetch from google
			fetchFromGoogle();
		}
	}
	
	/**
	 * Runs the Google request synchronously on the calling thread.
	 */
	private void fetchFromGoogle() {
		gRev.fetchFor(loc);
		gRev.run();
	}
	
	public interface GeocodeListener {
		public void onLocationsFetched(List<Address> results);
		public void onStart();
		public void onError(Exception ex);
	}
	
}
