/*
 * Constants for PayPal access: the sandbox API username, password and app id. It also holds the
 * live and sandbox NVP Express Checkout endpoints and the sandbox Adaptive Payments Pay endpoint.
 */
package com.jalvadex.paypal;

public class PaypalCredential {

	public static final String SANDBOX_USERNAME = "merchant-facilitator_api1.example";
	public static final String SANDBOX_PASSWORD = "SANDBOX_PASSWORD_PLACEHOLDER";
	
	public static final String LIVE_EXPRESS_CHECKOUT_ENDPOINT="https://api-3t.paypal.com/nvp";
	public static final String SANDBOX_ADAPTIVE_ENDPOINT="https://svcs.sandbox.paypal.com/AdaptivePayments/Pay";
	public static final String SANDBOX_EXPRESS_CHECKOUT_ENDPOINT="https://api-3t.sandbox.paypal.com/nvp";
	public static final String SANDBOX_APPID="SANDBOX_APP_ID_PLACEHOLDER";
}
