/*
 * Sends one plain-text mail over HTTP. set stores the sender, recipient, subject and body, and run
 * posts them as multipart parts with basic authentication, logs the reply and reports to onDone or
 * onError. run does blocking network I/O, so it belongs on a background thread.
 */
package com.cytavex.api;

import com.github.kevinsawicki.http.HttpRequest;
import com.jalvadex.api.BasicApi;
import com.jalvadex.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class SendMailApi extends BasicApi implements Runnable {

	private static final String URL = "https://api.mailgun.net/v3/YOUR_MAILGUN_DOMAIN/messages";

	private String from, to, subj, msg;

	/**
	 * Must be called before run, which reads these four fields.
	 */
	public void set(String from, String to, String subj, String msg) {

		this.from = from;
		this.to = to;
		this.subj = subj;
		this.msg = msg;
	}

	@Override
	protected void onResponseReceived(InputStream is) {

	}

	@Override
	public void run() {

		try {

			HttpRequest req;
			InputStreamReader reader;
			char[] buffer = new char[1024];
			int count;

			req = HttpRequest.post(URL).basic("api",
					"YOUR_MAILGUN_API_KEY");

			req.part("from", from);
			req.part("to", to);
			req.part("subject", subj);
			req.part("text", msg);

			// The result is logged; a refused request goes to onError, not onDone.
			if (req.ok())
				Log.i("Request ok");
			else
				Log.i("Request not ok");

			reader = req.reader();
			String response = "";
			// The whole body is gathered 1024 chars at a time so that it is logged in one call,
			// whether or not the request succeeded.
			while ((count = reader.read(buffer)) != -1)
				response += new String(buffer, 0, count);
			reader.close();

			Log.i(response);

			if (req.ok())
				onDone();
			else
				onError(new IOException("HTTP " + req.code()));
		} catch (Exception e) {

			// Any failure, including a network error before a status arrives, is handed to
			// onError.
			onError(e);
		}
	}
}
