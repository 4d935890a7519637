/*
 * Base activity that keeps the screen in portrait and gives subclasses shared helpers: one
 * progress dialog held in prog, a location request helper, and a back handler. The back handler
 * works with BaseFragment. When the top fragment's animate() returns true, its doAnimation runs
 * first, and showBack pops the stack once the animation ends.
 */
package com.jalvadex.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.cytavex.R;

public class BaseActivity extends AppCompatActivity {
	protected ProgressDialog prog;

	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		
		//lock to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Calls the superclass back press directly. Going through the override would start the
	 * fragment's animation again instead of popping.
	 */
	private void showBack(){
		super.onBackPressed();
	}
	
	public void getCoordinates(LocationManager lmgr, String prov, LocationListener llist){
		// The listener is registered with GPS with zero time and distance thresholds, whatever
		// prov is, and again with prov below.
		lmgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, llist);
		
		//location enabled or not
		if(!lmgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			new AlertDialog.Builder(this).setMessage(R.string.enable_location)
			.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			})
			.setNegativeButton(R.string.leaveit, null).show();
		}
		
		//last known location
		Location loc=lmgr.getLastKnownLocation(prov);
		
		// Passes the cached fix straight to the listener, so the caller has a position before the
		// first update arrives.
		if(loc!=null)llist.onLocationChanged(loc);
		
		//get location updates
		lmgr.requestLocationUpdates(prov, 5, 5, llist);
	}
	
	protected void showProgress(){
    	// A new dialog is made only when none is showing, so repeated calls don't stack dialogs.
    	// prog keeps the dismissed dialog, which then reports as not showing.
    	if(prog==null||!prog.isShowing())prog=ProgressDialog.show(this, null, getString(R.string.wait));
    }
	
	protected void showError(Exception e){
		
	}
	
	protected void hideProgress(){
    	if(prog!=null)prog.dismiss();
    }
	
	/**
	 * Looks at the top of the back stack: a visible BaseFragment that animates delays the pop
	 * until its animation ends; any other entry gets one ordinary back press.
	 */
	@Override
	public void onBackPressed(){
		FragmentManager fmgr=getSupportFragmentManager();
		int bc=fmgr.getBackStackEntryCount();
		if(bc>0){
			// Every branch returns, so only the top entry, at index bc-1, is ever examined.
			for(int i=bc-1;i>=0;i--){
				// Relies on the fragment's tag matching its back-stack entry name; otherwise f is
				// null and the plain back press runs.
				Fragment f=fmgr.findFragmentByTag(fmgr.getBackStackEntryAt(i).getName());
				if(f instanceof BaseFragment){
					BaseFragment bf=(BaseFragment) f;
					if(bf.isVisible()){
						if(bf.animate()){
							bf.doAnimation(new Runnable() {
								@Override
								public void run() {
									showBack();
								}
							});
							return;
						}
						else{
							super.onBackPressed();
							return;
						}
					}
					else{
						super.onBackPressed();
						return;
					}
				}
				else{
					super.onBackPressed();
					return;
				}
			}		
			return;
		}
		super.onBackPressed();
	}
}
