/*
 * BasicApi subclass whose response, error and completion hooks all do nothing.
 */
package com.jalvadex.paypal;

import com.jalvadex.api.BasicApi;

import java.io.InputStream;

public class CreateRecurringProfile extends BasicApi{
	private String label;

	@Override
	protected void onResponseReceived(InputStream is) {
		
	}

	@Override
	protected void onError(Exception e) {
		
	}

	@Override
	protected void onDone() {
		
	}

}
