package com.cytavex;

import android.app.Application;

import com.parse.Parse;

/**
 * Starts Parse with the keys in the manifest's meta-data.
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(this);
	}
}
